/*
 * Tests the same-city tab and the city picker. Lists are read by forcing a measure and layout pass
 * (lay) and then taking one TextView's text per adapter position. The first test signs in, clicks
 * a child of the bottom tab bar, and steps the city fragment's ViewPager page by page, waiting
 * until the child fragment of the matching type is resumed. It then follows taps into the details
 * and city screens. The picker test checks letter order, section titles and letter-bar jumps, and
 * the last test runs LettersComparator on its own.
 */
package com.garrotec.duoshua

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.garrotec.duoshua.activity.AddressSelectActivity
import com.garrotec.duoshua.activity.VideoDetailsActivity
import com.garrotec.duoshua.activity.home.HomeActivity
import com.garrotec.duoshua.fragment.SameCityItemFragment
import com.garrotec.duoshua.fragment.home.SameCityFragment
import com.garrotec.duoshua.view.azlist.AZItemEntity
import com.garrotec.duoshua.view.azlist.LettersComparator
import com.garrotec.duoshua.view.azlist.SelectCityItemAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

class CityTest : AppTest() {

    /** Rows of a laid-out list: the text of view [id] in each bound row. */
    private fun lay(v: View, h: Int) {
        // EXACTLY specs force width 1080 and height h whatever the layout params say. A tall h
        // (20000) binds every row, and a short one (300) leaves the list room to scroll.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
        v.layout(0, 0, 1080, h)
    }

    private fun rows(rv: RecyclerView, id: String): List<String> {
        lay(rv, 20000)
        // The id is resolved by name, so one helper serves row layouts with different text views.
        val rid = rv.resources.getIdentifier(id, "id", rv.context.packageName)
        // The !! relies on the tall pass having bound every row.
        return (0 until rv.adapter!!.itemCount).map { (rv.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(rid)).text.toString() }
    }

    private fun openTab(home: HomeActivity, index: Int) {
        (home.findViewById<ViewGroup>(R.id.tabView)).getChildAt(index).performClick()
        host.run(300)
    }

    @Test
    fun sameCityTabsListByTypeTurnBannerAndOpenDetailsAndCity() {
        val home = signIn("13800000002")
        openTab(home, 1)
        // single() throws if the tab switch left zero or several SameCityFragments attached.
        val city = home.supportFragmentManager.fragments.filterIsInstance<SameCityFragment>().single()
        val pager = city.requireView().findViewById<ViewPager>(R.id.viewPager)
        fun page(i: Int): SameCityItemFragment {
            pager.currentItem = i
            // Page i holds the fragment whose type is i + 1, so page(0) is type 1 and page(3) is
            // type 4. The wait ends once that fragment is resumed, and the run after it gives its
            // list time to load.
            host.until({ city.childFragmentManager.fragments.any { it is SameCityItemFragment && it.type == i + 1 && it.isResumed } }, 2000)
            val f = city.childFragmentManager.fragments.filterIsInstance<SameCityItemFragment>().first { it.type == i + 1 }
            host.run(1000)
            return f
        }
        // 热门 (type 1): videos 3 and 1 with their authors; 游戏 (type 4): video 5
        val hot = page(0)
        assertEquals(listOf("小舟", "阿青"), rows(hot.requireView().findViewById(R.id.recyclerView), "title"))
        refreshAfterTheEnd(hot.requireView().findViewById(R.id.refreshLayout), hot.requireView().findViewById(R.id.recyclerView))
        assertEquals(listOf("山海"), rows(page(3).requireView().findViewById(R.id.recyclerView), "title"))
        // the banner turns every 3 s on screen
        val bannerPager = (hot.headBanner!!.getChildAt(0) as ViewPager)
        assertTrue(hot.headBanner!!.isAttachedToWindow)
        val before = bannerPager.currentItem
        host.until({ bannerPager.currentItem != before }, 3100)
        // Exactly one step forward is required, wrapping after the last page: with 3 pages, page 2
        // turns to (2 + 1) % 3 = 0.
        assertEquals((before + 1) % bannerPager.adapter!!.count, bannerPager.currentItem)
        // a row opens the details on that video, typed as same-city type 4
        val rv = page(3).requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Called only for its layout pass, which binds the holder clicked next.
        rows(rv, "title")
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.rootView).performClick()
        val details = host.waitFor(VideoDetailsActivity::class.java, 3000)!!
        assertEquals(7, details.intent.getIntExtra(VideoDetailsActivity.EXTRA_TYPE, 0))
        // The second extra carries 4, the type of the page the row came from.
        assertEquals(4, details.intent.getIntExtra(VideoDetailsActivity.EXTRA_MINE_TYPE, 0))
        host.back()
        host.run(200)
        // The details screen is closed first, so this click lands on the city fragment.
        city.requireView().findViewById<View>(R.id.cityTextview).performClick()
        assertNotNull(host.waitFor(AddressSelectActivity::class.java, 2000))
    }

    @Test
    fun citySelectSortsByLetterWithTitlesAndLetterBarJumps() {
        val act = host.launch(AddressSelectActivity::class.java)
        val rv = act.findViewById<RecyclerView>(R.id.recycler_list)
        val adapter = rv.adapter as SelectCityItemAdapter
        // The !! fails the test on a row with no letter.
        val letters = (0 until adapter.itemCount).map { adapter.getSortLetters(it)!! }
        assertEquals(42, letters.size)
        // Equality with a sorted copy shows the adapter lists cities in ascending letter order.
        assertEquals(letters.sorted(), letters)
        val names = rows(rv, "city_name_tv")
        assertEquals("X", letters[names.indexOf("厦门市")])
        assertEquals("C", letters[names.indexOf("长沙市")])
        // a title above the first row of each letter only
        val firstS = letters.indexOf("S")
        // The title takes space above the first S row: that row's top sits below the previous
        // row's bottom, while the next S row starts right at its bottom. The firstS - 1 lookup
        // needs some city before S, which the C city above ensures.
        assertTrue(rv.findViewHolderForAdapterPosition(firstS)!!.itemView.top - rv.findViewHolderForAdapterPosition(firstS - 1)!!.itemView.bottom > 0)
        assertEquals(rv.findViewHolderForAdapterPosition(firstS)!!.itemView.bottom, rv.findViewHolderForAdapterPosition(firstS + 1)!!.itemView.top)
        // touching "S" on the letter bar pins its first city to the top; "I" (no city) leaves it there
        val bar = act.findViewById<View>(R.id.bar_list)
        // The bar gets 100 px per letter band, and touch() aims at the middle of a band: 'S' - 'A'
        // is 18, so y = 18.5 * 100 = 1850.
        bar.layout(0, 0, 40, 2700)
        // Only 300 px tall, so the list must scroll and findFirstVisibleItemPosition shows where a
        // jump landed.
        lay(rv, 300)
        fun touch(letter: Char) {
            val y = ((letter - 'A') + 0.5f) * 100f
            val t = SystemClock.uptimeMillis()
            // A DOWN and an UP at the same point and time form one tap on the letter.
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20f, y, 0))
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 20f, y, 0))
            // The list is laid out again so the scroll the tap asked for is reflected in the
            // visible positions.
            lay(rv, 300)
        }
        touch('S')
        val lm = rv.layoutManager as LinearLayoutManager
        assertEquals(firstS, lm.findFirstVisibleItemPosition())
        touch('I')
        assertEquals(firstS, lm.findFirstVisibleItemPosition())
    }

    @Test
    fun lettersComparatorPutsHashLast() {
        // Builds an entity with only sortLetters set.
        fun e(l: String?) = AZItemEntity<String>().apply { sortLetters = l }
        val list = mutableListOf(e("#"), e("Z"), e(null), e("A"), e("#"), e("M"))
        list.sortWith(LettersComparator())
        // sortWith is stable, so keeping "#", null, "#" in input order means these compare equal
        // to each other and after every letter.
        assertEquals(listOf("A", "M", "Z", "#", null, "#"), list.map { it.sortLetters })
    }
}
