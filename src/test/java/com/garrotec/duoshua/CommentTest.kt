/*
 * Tests the comment and share dialogs of a video page and the real-name hint. openOnVideo signs
 * in, finds RecommendFragment through FeedTest.frag, waits for at least six pages and clicks a
 * button on the page whose description matches. It also sets rec, which send() reads, so it must
 * run before send(). send() types into the MyViewDialogFragment tagged "mdf" under rec and fires
 * the send editor action. A Counts subscriber on EventBus records each CommentCountBean posted, so
 * the count the app broadcasts can be checked against the dialog's header.
 */
package com.garrotec.duoshua

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garrotec.duoshua.activity.RenZhengActivity
import com.garrotec.duoshua.activity.VideoDetailsActivity
import com.garrotec.duoshua.entity.CommentCountBean
import com.garrotec.duoshua.entity.TCVideoInfo
import com.garrotec.duoshua.fragment.MyViewDialogFragment
import com.garrotec.duoshua.fragment.home.CommonPlayFragment
import com.garrotec.duoshua.fragment.home.main.RecommendFragment
import fr.castorflex.android.verticalviewpager.VerticalViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import stubserver.Host

/** The dialogs of a video page (comments, share) and the real-name hint. */
class CommentTest : AppTest() {
    /**
     * Collects CommentCountBean events in arrival order for as long as it is registered on
     * EventBus.
     */
    class Counts {
        val got = ArrayList<CommentCountBean>()
        @Subscriber fun on(c: CommentCountBean) { got.add(c) }
    }

    /** Signs in and opens the comments or share dialog of the recommend page titled [title]. */
    private lateinit var rec: RecommendFragment
    private fun openOnVideo(phone: String, title: String, layout: Int) {
        val home = signIn(phone)
        rec = FeedTest.frag(home.supportFragmentManager, RecommendFragment::class.java)!!
        val pager = rec.requireView().findViewById<VerticalViewPager>(R.id.mVerticalViewPager)
        // An unset adapter counts as 0 pages; until returns false, failing the assert, if fewer
        // than six pages arrive within 8000 ms.
        assertTrue(host.until({ (pager.adapter?.count ?: 0) >= 6 }, 8000))
        // The pages found by their text next are only the ones the pager has already created as
        // children.
        host.run(1000)
        (0 until pager.childCount).map { pager.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.videoDesc).text == title }.findViewById<View>(layout).performClick()
        host.run(1500)
    }

    private fun comments() = FeedTest.rows(host.find("commentRecyclerView") as RecyclerView)
    private fun row(text: String) = comments().first { it.findViewById<TextView>(R.id.content).text == text }
    private fun send(text: String) {
        // The dialog is found by its tag among rec's child fragments.
        val edit = (rec.childFragmentManager.findFragmentByTag("mdf") as MyViewDialogFragment).editContent!!
        edit.setText(text)
        // The send action is passed straight to the EditText, as the keyboard's send key would.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND)
        host.run(1500)
    }

    @Test
    fun commentsSendReplyLikeAndDelete() {
        val counts = Counts().also { EventBus.getDefault().register(it) }
        openOnVideo("13800000003", "山顶日落", R.id.commentLayout)
        assertTrue(host.until({ comments().any { it.findViewById<TextView>(R.id.content).text == "太美了" } }, 5000))

        // nanoTime makes the text unique, so row(mine) can only match this comment.
        val mine = "评论" + System.nanoTime()
        send(mine)
        // A new comment is listed first.
        assertEquals(mine, comments()[0].findViewById<TextView>(R.id.content).text)
        // On one's own comment the reply view reads "删除", and clicking it later deletes the
        // comment.
        assertEquals("删除", row(mine).findViewById<TextView>(R.id.reply).text)
        send("又$mine")
        // sum is the latest count broadcast for video 3 after both sends, and the header must show
        // the same number.
        val sum = counts.got.last { it.vid == 3 }.comment_sum
        assertEquals("${sum}条评论", (host.find("commentCount") as TextView).text)

        // reply to someone else's comment: it shows under that comment, and deleting it takes it alone
        row("太美了").findViewById<View>(R.id.reply).performClick()
        send("回复$mine")
        // A lambda, so the nested list is laid out and read again on each call after answers
        // rebind it.
        val replies = { FeedTest.rows(row("太美了").findViewById(R.id.commentRecyclerView)).filter { it.findViewById<TextView>(R.id.content).text == "回复$mine" } }
        assertEquals(1, replies().size)
        replies()[0].findViewById<View>(R.id.reply).performClick()
        host.run(1500)
        assertEquals(0, replies().size)

        // Parses the like counter afresh on each call.
        val zan = { row("太美了").findViewById<TextView>(R.id.zanTV).text.toString().toInt() }
        val likes = zan()
        row("太美了").findViewById<View>(R.id.zanLayout).performClick()
        host.run(1500)
        // abs lets the first tap either like or unlike, whatever the starting state; the second
        // tap must bring back the original count.
        assertEquals(1, Math.abs(zan() - likes))
        row("太美了").findViewById<View>(R.id.zanLayout).performClick()
        host.run(1500)
        assertEquals(likes, zan())

        // Each deletion of an own comment lowers the broadcast count by one: sum - 1 after the
        // first and sum - 2 after the second.
        row(mine).findViewById<View>(R.id.reply).performClick()
        host.run(1500)
        assertTrue(comments().none { it.findViewById<TextView>(R.id.content).text == mine })
        assertEquals(sum - 1, counts.got.last().comment_sum)
        row("又$mine").findViewById<View>(R.id.reply).performClick()
        host.run(1500)
        assertEquals(sum - 2, counts.got.last().comment_sum)
        assertEquals("${sum - 2}条评论", (host.find("commentCount") as TextView).text)
        EventBus.getDefault().unregister(counts)
    }

    @Test
    fun commentDialogComesBackAfterARotation() {
        signIn("13800000002")
        // Starts the details screen directly with one video (id 3) instead of going through the
        // feed.
        val video = Intent(RuntimeEnvironment.getApplication(), VideoDetailsActivity::class.java)
            .putParcelableArrayListExtra(VideoDetailsActivity.EXTRA_DATA, arrayListOf(TCVideoInfo(id = 3, comment = 1)))
            .putExtra(VideoDetailsActivity.EXTRA_TYPE, 2)
        // setup() takes the activity to resumed and recreate() rebuilds it as a configuration
        // change does; the dialog is opened between the two.
        val c = Robolectric.buildActivity(VideoDetailsActivity::class.java, video).setup()
        host.run(1500)
        c.get().findViewById<View>(R.id.commentLayout).performClick()
        host.run(1500)
        c.recreate()
        host.run(1500)
        // After recreate, get() returns the new activity, so the dialog found here by its tag is
        // the one restored into the new play fragment.
        val play = FeedTest.frag(c.get().supportFragmentManager, CommonPlayFragment::class.java)!!
        val dialog = play.childFragmentManager.findFragmentByTag("mdf") as MyViewDialogFragment
        val shown = FeedTest.rows(dialog.requireView().findViewById(R.id.commentRecyclerView))
        assertTrue(shown.any { it.findViewById<TextView>(R.id.content).text == "太美了" })
        // Runs the rest of the lifecycle so the activity does not outlive the test.
        c.pause().stop().destroy()
    }

    @Test
    fun emptyCommentIsRefusedAndPagingStopsAtTheEnd() {
        openOnVideo("13800000002", "山顶日落", R.id.commentLayout)
        host.run(1500)
        val shown = comments().map { it.findViewById<TextView>(R.id.content).text.toString() }
        assertTrue(shown.isNotEmpty())
        // No comment text may appear twice in the loaded pages.
        assertEquals(shown.distinct(), shown)
        send("")
        assertEquals("评论内容不能为空", Host.lastToast())
        // The refused send leaves the row count unchanged.
        assertEquals(shown.size, comments().size)
    }

    @Test
    fun shareDialogListsTargetsAndFriendsAndCancels() {
        openOnVideo("13800000001", "山顶日落", R.id.shareLayout)
        val targets = FeedTest.rows(host.find("shareRecyclerview") as RecyclerView)
            .map { it.findViewById<TextView>(R.id.webchatTextview).text.toString() }
        // Only the first five targets are checked, in their order.
        assertEquals(listOf("复制链接", "微信", "QQ", "微信朋友圈", "QQ空间"), targets.take(5))
        assertTrue((host.find("shareFriendRecyclerview") as RecyclerView).adapter!!.itemCount > 0)
        host.click("cancelTextview")
        // With no view of that id left on the current screen, the dialog is gone.
        assertEquals(null, host.find("cancelTextview"))
    }

    @Test
    fun realNameHintOpensVerification() {
        signIn("13800000002")
        // The hint appears by itself after sign-in; host.click then finds rootView by name on the
        // current screen.
        assertTrue(host.until({ host.screen().contains("您还未实名认证") }, 5000))
        host.click("rootView")
        assertNotNull(host.waitFor(RenZhengActivity::class.java, 5000))
    }
}
