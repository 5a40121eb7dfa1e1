/*
 * Tests the recommend, focus and discover feeds of the home tab. The companion's frag and rows are
 * also used by other tests: frag walks the fragment tree for the first fragment of a class, and
 * rows lays a list out 4000 px tall and returns the item views that got bound. openTab clicks a
 * title of the SlidingTabLayout and then looks the fragment up with frag. Each test signs in,
 * waits for data with host.until, acts on a row, and checks the screen or the extras of the intent
 * that started VideoDetailsActivity.
 */
package com.garrotec.duoshua

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.garrotec.duoshua.activity.UserInfoActivity
import com.garrotec.duoshua.activity.VideoDetailsActivity
import com.garrotec.duoshua.activity.home.HomeActivity
import com.garrotec.duoshua.fragment.home.main.DiscoverFragment
import com.garrotec.duoshua.fragment.home.main.FocusFragment
import com.garrotec.duoshua.fragment.home.main.RecommendFragment
import fr.castorflex.android.verticalviewpager.VerticalViewPager
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The recommend, focus and discover feeds of the home tab. */
class FeedTest : AppTest() {
    companion object {
        /** The shown fragment of that type, searched through the nested fragments. */
        fun <T : Fragment> frag(fm: FragmentManager, type: Class<T>): T? {
            // Depth first in fragments order: a fragment's own children are searched before its
            // later siblings. The first match is returned, and null if no fragment in the tree
            // matches.
            for (f in fm.fragments) (if (type.isInstance(f)) type.cast(f) else frag(f.childFragmentManager, type))?.let { return it }
            return null
        }

        /** Lays out a list and gives its rows' views. */
        fun rows(rv: RecyclerView): List<View> {
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            rv.layout(0, 0, 1080, 4000)
            // mapNotNull drops rows that lie past 4000 px and stay unbound, instead of failing on
            // them.
            return (0 until rv.adapter!!.itemCount).mapNotNull { rv.findViewHolderForAdapterPosition(it)?.itemView }
        }
    }

    private fun <T : Fragment> openTab(home: HomeActivity, index: Int, type: Class<T>): T {
        val tabs = home.findViewById<SlidingTabLayout>(R.id.tabLayout)
        (tabs.getTitleView(index).parent as View).performClick()
        host.run(1500)
        // The !! fails the test if the tab's fragment is not attached after the wait.
        return frag(home.supportFragmentManager, type)!!
    }

    @Test
    fun recommendLikesFollowsAndOpensProfile() {
        val home = signIn("13800000003")
        val pager = frag(home.supportFragmentManager, RecommendFragment::class.java)!!.requireView().findViewById<VerticalViewPager>(R.id.mVerticalViewPager)
        assertTrue(host.until({ (pager.adapter?.count ?: 0) >= 6 }, 8000))
        // a page of another user's video that this user doesn't follow yet
        val page = (0 until pager.childCount).map { pager.findViewById<View>(it) }
            .first { it.findViewById<View>(R.id.addFollow).visibility == View.VISIBLE }
        // The like count is parsed as an Int, so its text must be plain digits. A first tap must
        // raise it by one and a second bring it back, e.g. 12, 13, 12.
        val likes = page.findViewById<TextView>(R.id.video_like)
        val before = likes.text.toString().toInt()
        page.findViewById<View>(R.id.zanLayout).performClick()
        assertTrue(host.until({ likes.text.toString() == "${before + 1}" }, 5000))
        page.findViewById<View>(R.id.zanLayout).performClick()
        assertTrue(host.until({ likes.text.toString() == "$before" }, 5000))

        page.findViewById<View>(R.id.addFollow).performClick()
        // Following hides the add-follow button entirely (GONE).
        assertTrue(host.until({ page.findViewById<View>(R.id.addFollow).visibility == View.GONE }, 5000))

        // The author's name is taken before leaving, so the profile screen can be checked for it.
        val author = page.findViewById<TextView>(R.id.videoUserName).text.toString()
        page.findViewById<View>(R.id.avatarLayout).performClick()
        assertNotNull(host.waitFor(UserInfoActivity::class.java, 5000))
        assertTrue(host.until({ host.screen().contains(author) }, 5000))
    }

    @Test
    fun focusListsFollowedVideosAndFollowsSuggestedPeople() {
        val home = signIn("13800000002")
        val focus = openTab(home, 0, FocusFragment::class.java)
        val grid = focus.requireView().findViewById<RecyclerView>(R.id.recyclerViewFocus)
        assertTrue(host.until({ grid.adapter!!.itemCount > 0 }, 5000))
        // user 3 follows users 1 and 2: only their videos
        val names = rows(grid).map { it.findViewById<TextView>(R.id.userName).text.toString() }.toSet()
        // The set is given as the failure message; an empty set fails as well.
        assertTrue(names.toString(), names.isNotEmpty() && names.all { it == "测试用户" || it == "阿青" })

        val people = focus.requireView().findViewById<RecyclerView>(R.id.recyclerViewRecommend)
        // Takes the add button of the first suggested person, who must not be followed yet.
        val add = rows(people).first().findViewById<View>(R.id.add)
        assertEquals(View.VISIBLE, add.visibility)
        add.performClick()
        // The rows are laid out again on each poll, since the answer rebinds the list.
        assertTrue(host.until({ rows(people).first().findViewById<View>(R.id.add).visibility != View.VISIBLE }, 5000))
        refreshAfterTheEnd(focus.requireView().findViewById(R.id.refreshLayout), grid)

        rows(grid)[0].performClick()
        val details = host.waitFor(VideoDetailsActivity::class.java, 5000)
        // A row of the focus grid opens the details screen with type 1.
        assertEquals(1, details!!.intent.getIntExtra(VideoDetailsActivity.EXTRA_TYPE, 0))
    }

    @Test
    fun discoverBindsNumericIdsPagesToTheEndAndOpensDetails() {
        val home = signIn("13800000002")
        val discover = openTab(home, 2, DiscoverFragment::class.java)
        val grid = discover.requireView().findViewById<RecyclerView>(R.id.recyclerview)
        assertTrue(host.until({ grid.adapter!!.itemCount > 0 }, 5000))
        val first = rows(grid)[0]
        assertTrue(first.findViewById<TextView>(R.id.nickname_tv).text.isNotEmpty())
        assertNotNull(first.findViewById<View>(R.id.cover_iv))

        // a pull up at the end of the short list: the empty next page adds nothing and ends loading more
        val refresh = discover.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // autoLoadMore() returns true when it starts a load.
        assertTrue(refresh.autoLoadMore())
        host.run(2000)
        // Ids in mData must be unique and as many as the adapter shows, so the empty next page
        // added no rows.
        val ids = discover.mData.map { it.id }
        assertEquals(ids.distinct(), ids)
        assertEquals(ids.size, grid.adapter!!.itemCount)
        // Once the empty page has ended loading more, autoLoadMore() refuses to start another
        // load.
        assertTrue(!refresh.autoLoadMore())
        refreshAfterTheEnd(refresh, grid)

        rows(grid)[1].performClick()
        val details = host.waitFor(VideoDetailsActivity::class.java, 5000)!!
        assertEquals(2, details.intent.getIntExtra(VideoDetailsActivity.EXTRA_TYPE, 0))
        // The second row opens the details screen with type 2 and its own index, 1, as the
        // position.
        assertEquals(1, details.intent.getIntExtra(VideoDetailsActivity.EXTRA_POSITION, -1))
    }

    @Test
    fun listTabBackFromTwoTabsAwayListsEachItemOnce() {
        val home = signIn("13800000002")
        // Going to discover (tab 2) and then back to focus (tab 0) skips tab 1, so the focus feed
        // is entered again from two tabs away.
        openTab(home, 2, DiscoverFragment::class.java)
        val focus = openTab(home, 0, FocusFragment::class.java)
        val people = focus.requireView().findViewById<RecyclerView>(R.id.recyclerViewRecommend)
        assertTrue(host.until({ focus.mVideoData.isNotEmpty() }, 5000))
        val names = rows(people).map { it.findViewById<TextView>(R.id.userName).text.toString() }
        // A list filled twice into the same data would repeat names and ids, which these checks
        // reject.
        assertEquals(names.distinct(), names)
        val ids = focus.mVideoData.map { it.id }
        assertEquals(ids.distinct(), ids)
    }
}
