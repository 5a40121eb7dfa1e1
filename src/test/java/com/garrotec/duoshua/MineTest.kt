/*
 * Tests the message and mine tabs, the follow and fan lists, and the profile screen. openTab
 * clicks the n-th child of the bottom tab bar and takes the single attached fragment of the
 * reified type, so it throws if the tab left none or several. rows lays a list out 20000 px tall
 * and reads one TextView per adapter position. Tests sign in, move through screens with host and
 * wait for each activity with waitFor. Each paged list they touch also goes through
 * refreshAfterTheEnd.
 */
package com.garrotec.duoshua

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.garrotec.duoshua.activity.FocusFanActivity
import com.garrotec.duoshua.activity.PublicWebViewActivity
import com.garrotec.duoshua.activity.UpdateUserActivity
import com.garrotec.duoshua.activity.UserInfoActivity
import com.garrotec.duoshua.activity.WatchHistoryActivity
import com.garrotec.duoshua.activity.home.HomeActivity
import com.garrotec.duoshua.eventbus.EventBusConfig
import com.garrotec.duoshua.fragment.MineFanFragment
import com.garrotec.duoshua.fragment.MineFocusFragment
import com.garrotec.duoshua.fragment.MyViewDialogFragment
import com.garrotec.duoshua.fragment.home.MessageFragment
import com.garrotec.duoshua.fragment.home.MineFragment
import com.garrotec.duoshua.fragment.home.mine.CollectFragment
import com.garrotec.duoshua.fragment.home.mine.LikeFragment
import com.garrotec.duoshua.fragment.home.mine.PrivateFragment
import com.garrotec.duoshua.fragment.home.mine.ProductFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.simple.eventbus.EventBus

class MineTest : AppTest() {

    private fun rows(rv: RecyclerView, id: Int): List<String> {
        // A 20000 px height binds every row of these short lists; a row left unbound would throw
        // on the !!.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 20000)
        return (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(id).text.toString() }
    }

    /**
     * reified T lets filterIsInstance pick the fragment class named at the call site.
     */
    private inline fun <reified T : Fragment> openTab(home: HomeActivity, index: Int): T {
        home.findViewById<ViewGroup>(R.id.tabView).getChildAt(index).performClick()
        host.run(1000)
        return home.supportFragmentManager.fragments.filterIsInstance<T>().single()
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    @Test
    fun noticesOpenTheirHtmlAndNoIdIsDataError() {
        // Child 3 of the tab bar is the message tab.
        val msg = openTab<MessageFragment>(signIn(), 3)
        val rv = msg.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(listOf("社区公约", "实名认证说明", "版本更新"), rows(rv, R.id.name))
        // a pull up at the end asks for page 2, whose empty answer adds nothing
        host.swipe("name", 1, true)
        host.run(1500)
        // The page reaching 2 shows the next page was asked for, and a count still at 3 shows its
        // empty answer added nothing.
        assertEquals(2, msg.page)
        assertEquals(3, rv.adapter!!.itemCount)
        refreshAfterTheEnd(msg.requireView().findViewById(R.id.refreshLayout), rv)
        // The second notice opens the web screen, which loads its HTML through
        // loadDataWithBaseURL, read back through the WebView's shadow.
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val web = host.waitFor(PublicWebViewActivity::class.java, 2000)!!
        host.run(500)
        val loaded = shadowOf(web.findViewById<WebView>(R.id.common_webview)).lastLoadDataWithBaseURL
        assertTrue(loaded.data.contains("完成实名认证后可参与每日任务并领取积分"))
        // Launched with no extras, the web screen shows the data-error toast and finishes.
        val bare = host.launch(PublicWebViewActivity::class.java)
        assertEquals("数据错误", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        assertTrue(bare.isFinishing)
    }

    @Test
    fun mineShowsUserTabsAndDrawerEntriesAndRefetchesOnUpdate() {
        val home = signIn()
        val mine = openTab<MineFragment>(home, 4)
        val v = mine.requireView()
        assertEquals("测试用户", text(v, R.id.nickName))
        assertEquals("账号:100001", text(v, R.id.account))
        val pager = v.findViewById<ViewPager>(R.id.viewPager)
        // For each of the four tabs in pager order: select the page, find its fragment by class,
        // read its titles, then run the end-of-list refresh. titles keeps the four lists in that
        // order.
        val titles = listOf(ProductFragment::class.java, PrivateFragment::class.java, LikeFragment::class.java, CollectFragment::class.java).mapIndexed { i, c ->
            pager.currentItem = i
            host.run(800)
            val tab = mine.childFragmentManager.fragments.first { c.isInstance(it) }.requireView()
            rows(tab.findViewById(R.id.recyclerview), R.id.title).also { refreshAfterTheEnd(tab.findViewById(R.id.refreshLayout), tab.findViewById(R.id.recyclerview)) }
        }
        assertEquals(listOf("我的第一条视频"), titles[0])
        assertEquals(listOf("只给自己看"), titles[1])
        assertTrue(titles[2].contains("山顶日落"))
        assertTrue(titles[3].contains("手游通关"))
        // an unverified user gets the real-name hint instead of the task screen
        v.findViewById<View>(R.id.menu_daka).performClick()
        host.run(500)
        // The hint is the MyViewDialogFragment tagged "mdf"; it is dismissed before the drawer
        // entries are tried.
        assertTrue(mine.childFragmentManager.findFragmentByTag("mdf") is MyViewDialogFragment)
        (mine.childFragmentManager.findFragmentByTag("mdf") as MyViewDialogFragment).dismiss()
        v.findViewById<View>(R.id.menu_history).performClick()
        assertNotNull(host.waitFor(WatchHistoryActivity::class.java, 2000))
        host.back(); host.run(200)
        v.findViewById<View>(R.id.sign).performClick()
        assertNotNull(host.waitFor(UpdateUserActivity::class.java, 2000))
        host.back(); host.run(200)
        // Clearing the nickname before posting UPDATE_USER means the name comes back only if the
        // fragment loads the user again.
        v.findViewById<TextView>(R.id.nickName).text = ""
        EventBus.getDefault().post(EventBusConfig.UPDATE_USER)
        host.run(500)
        assertEquals("测试用户", text(v, R.id.nickName))
    }

    @Test
    fun answersThatComeAfterTheHomeScreenClosedAreDropped() {
        signIn()
        // A second HomeActivity built directly, apart from the one sign-in opened.
        val c = Robolectric.buildActivity(HomeActivity::class.java).setup()
        host.run(1000)
        val mine = c.get().supportFragmentManager.fragments.filterIsInstance<MineFragment>().single()
        mine.requireView().findViewById<View>(R.id.menu_daka).performClick()
        // Destroyed right after the tap, so the answers to its requests arrive after the screen is
        // gone.
        c.pause().stop().destroy()
        // the answers of the screen's requests, the tap's among them, find it gone: none may throw
        host.run(1500)
    }

    @Test
    fun followsAndFansListOpenProfiles() {
        val mine = openTab<MineFragment>(signIn(), 4)
        mine.requireView().findViewById<View>(R.id.fanLayout).performClick()
        val ff = host.waitFor(FocusFanActivity::class.java, 2000)!!
        host.run(800)
        val pager = ff.findViewById<ViewPager>(R.id.viewPager)
        // Tapping the fan layout opens the pager on its second page.
        assertEquals(1, pager.currentItem)
        val lists = listOf(MineFocusFragment::class.java, MineFanFragment::class.java).map { c ->
            val tab = ff.supportFragmentManager.fragments.first { c.isInstance(it) }.requireView()
            refreshAfterTheEnd(tab.findViewById(R.id.refreshLayout), tab.findViewById(R.id.recyclerview))
            tab.findViewById<RecyclerView>(R.id.recyclerview)
        }
        assertTrue(rows(lists[0], R.id.nickName).contains("昵称：阿青"))
        assertTrue(rows(lists[1], R.id.nickName).containsAll(listOf("昵称：阿青", "昵称：小舟")))
        val row = rows(lists[1], R.id.nickName).indexOf("昵称：小舟")
        // A fan not followed back shows "回粉" as the row's status.
        assertEquals("回粉", text(lists[1].findViewHolderForAdapterPosition(row)!!.itemView, R.id.focusStatus))
        lists[1].findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        val profile = host.waitFor(UserInfoActivity::class.java, 2000)!!
        host.run(500)
        assertEquals("小舟", text(profile.window.decorView, R.id.nickName))
    }

    private fun profile(uid: Int): UserInfoActivity {
        // The uid extra picks whose profile loads.
        val a = host.launch(UserInfoActivity::class.java, Intent(RuntimeEnvironment.getApplication(), UserInfoActivity::class.java).putExtra("uid", uid)) as UserInfoActivity
        host.run(500)
        return a
    }

    @Test
    fun profileFollowButtonCyclesThroughTheServer() {
        signIn("13800000002") // uid 3 follows 1 and 2; 2 follows 3
        val states = mutableListOf<String>()
        // For uid 4 and then uid 2, four labels are recorded: on opening, after a tap, after
        // reopening from the server, and after a second tap, eight in all.
        for (uid in listOf(4, 2)) {
            var p = profile(uid)
            states.add(text(p.window.decorView, R.id.isFollow))
            p.findViewById<View>(R.id.isFollow).performClick(); host.run(500)
            states.add(text(p.window.decorView, R.id.isFollow))
            p.finish(); host.run(100)
            p = profile(uid) // the server holds the new state
            states.add(text(p.window.decorView, R.id.isFollow))
            p.findViewById<View>(R.id.isFollow).performClick(); host.run(500)
            states.add(text(p.window.decorView, R.id.isFollow))
            p.finish(); host.run(100)
        }
        // uid 4's starting state depends on what other tests followed; each tap flips it
        val flip = mapOf("未关注" to "已关注", "已关注" to "未关注", "回关" to "互关", "互关" to "回关")
        // For a starting label s, uid 4 must read s, flip(s), flip(s), s; e.g. "未关注", "已关注",
        // "已关注", "未关注". uid 2, who already follows this user, starts at "互关".
        assertEquals(listOf(states[0], flip[states[0]], flip[states[0]], states[0], "互关", "回关", "回关", "互关"), states)
        val none = host.launch(UserInfoActivity::class.java)
        // Without a uid extra the profile screen finishes at once.
        assertTrue(none.isFinishing)
    }
}
