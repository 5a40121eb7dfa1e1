/*
 * Checks the watch-history grid and the video details pager. history signs in, taps the fifth tab
 * (index 4, 我) and then menu_history in its MineFragment, and returns the opened
 * WatchHistoryActivity. rows lays the grid out 20000 high so every item is bound and returns the
 * nickname each shows. Details receive the list and start position through the intent and ask for
 * more history near the end, which must add no repeats.
 */
package com.garrotec.duoshua

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garrotec.duoshua.activity.VideoDetailsActivity
import com.garrotec.duoshua.activity.WatchHistoryActivity
import com.garrotec.duoshua.entity.TCVideoInfo
import com.garrotec.duoshua.fragment.home.MineFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import fr.castorflex.android.verticalviewpager.VerticalViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

class VideoDetailsTest : AppTest() {

    private fun rows(rv: RecyclerView): List<String> {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 20000)
        return (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.nickname_tv).text.toString() }
    }

    /** Opens the watch history from the drawer of the 我 tab. */
    private fun history(phone: String): WatchHistoryActivity {
        val home = signIn(phone)
        home.findViewById<android.view.ViewGroup>(R.id.tabView).getChildAt(4).performClick()
        host.run(500)
        home.supportFragmentManager.fragments.filterIsInstance<MineFragment>().single().requireView().findViewById<View>(R.id.menu_history).performClick()
        val h = host.waitFor(WatchHistoryActivity::class.java, 2000)!!
        host.run(800)
        return h
    }

    @Test
    fun historyGridRefreshesAndStopsAtTheLastPage() {
        val h = history("13800000001")
        val rv = h.findViewById<RecyclerView>(R.id.recyclerView)
        val first = rows(rv)
        // The first load must show at least two entries and no more than ten.
        assertTrue(first.size in 2..10)
        val refresh = h.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // A refresh must give the same rows, and loading more past the last page must add none.
        refresh.autoRefresh(0)
        host.run(1500)
        assertEquals(first, rows(rv))
        refresh.autoLoadMore(0)
        host.run(1500)
        assertEquals(first, rows(rv))
        refreshAfterTheEnd(refresh, rv)
    }

    @Test
    fun detailsPlayThePassedListFromThePositionAndLoadMoreWithoutRepeats() {
        val h = history("13800000002")
        val rv = h.findViewById<RecyclerView>(R.id.recyclerView)
        val n = rows(rv).size
        // Tapping the item at position 1 opens the details pager at item 1, with the history list
        // passed in the intent.
        rv.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.rootView).performClick()
        val d = host.waitFor(VideoDetailsActivity::class.java, 2000)!!
        host.run(1500)
        val list = d.intent.getParcelableArrayListExtra<TCVideoInfo>(VideoDetailsActivity.EXTRA_DATA)!!
        val vp = d.findViewById<VerticalViewPager>(R.id.mVerticalViewPager)
        assertEquals(1, vp.currentItem)
        // The page of item 1 is looked up by view id 1.
        val page = vp.findViewById<View>(1)
        assertEquals(list[1].title, (page.findViewById<TextView>(R.id.videoDesc)).text.toString())
        // On the shown page the cover image is gone.
        assertEquals(View.GONE, page.findViewById<View>(R.id.player_iv_cover).visibility)
        // near the end the history's next page is asked for: nothing new, nothing repeated
        vp.currentItem = n - 2
        host.run(1500)
        // The adapter count is still n, so the next page added neither new items nor copies of the
        // ones already shown.
        assertEquals(n, vp.adapter!!.count)
    }

    @Test
    fun detailsWithoutTypeSayDataError() {
        // The intent carries a list but no type, so the activity toasts 数据异常 and sets no adapter
        // on viewPager.
        val i = Intent(RuntimeEnvironment.getApplication(), VideoDetailsActivity::class.java)
            .putParcelableArrayListExtra(VideoDetailsActivity.EXTRA_DATA, arrayListOf(TCVideoInfo(id = 1)))
        val d = host.launch(VideoDetailsActivity::class.java, i)
        assertEquals("数据异常", ShadowToast.getTextOfLatestToast())
        assertNull((d.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewPager)).adapter)
    }
}
