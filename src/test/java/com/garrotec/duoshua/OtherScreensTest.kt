/*
 * Launches four kinds of screens through host and checks one visible behaviour on each: the review
 * screen's title and back button, the search field's empty-text check, the publish screen's title
 * check, and the row count of three list screens.
 */
package com.garrotec.duoshua

import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garrotec.duoshua.activity.AddressBookActivity
import com.garrotec.duoshua.activity.ManualReviewActivity
import com.garrotec.duoshua.activity.PrivateChatActivity
import com.garrotec.duoshua.activity.SearchActivity
import com.garrotec.duoshua.activity.SendVideoActivity
import com.garrotec.duoshua.activity.SysNotificationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import stubserver.Host

class OtherScreensTest : AppTest() {
    @Test
    fun manualReviewShowsTitleAndBackCloses() {
        val a = host.launch(ManualReviewActivity::class.java)
        assertEquals("申请人工审核", (host.find("title_tv") as TextView).text.toString())
        host.click("back")
        assertTrue(a.isFinishing)
    }

    @Test
    fun searchRefusesEmptyText() {
        host.launch(SearchActivity::class.java)
        val field = host.find("search") as EditText
        // Clears any earlier toast so the next newToast reports only what the search action
        // showed; run(0) flushes pending main-looper work.
        host.newToast()
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        host.run(0)
        assertEquals("搜索 内容不能为空", host.newToast())
        field.setText("风景")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        host.run(0)
        // A non-empty query shows no toast.
        assertNull(host.newToast())
    }

    @Test
    fun publishVideoNeedsTitleThenReleases() {
        signIn("13800000003")
        // The publish screen reads the video and cover URLs from these extras.
        val intent = Intent(RuntimeEnvironment.getApplication(), SendVideoActivity::class.java)
            .putExtra("videoUrl", "http://127.0.0.1/files/new.mp4")
            .putExtra("defaultCover", "http://127.0.0.1/files/new.png")
        val a = host.launch(SendVideoActivity::class.java, intent)
        host.click("send")
        assertEquals("标题不能为空", Host.lastToast())
        assertFalse(a.isFinishing)
        host.type("titleView", "第一条视频")
        host.click("send")
        assertTrue(host.until({ a.isFinishing }, 5000))
    }

    @Test
    fun addressBookChatAndNoticesShowTwentyOneRows() {
        for (screen in listOf(AddressBookActivity::class.java, PrivateChatActivity::class.java, SysNotificationActivity::class.java)) {
            host.launch(screen)
            val rv = host.find("recyclerView") as RecyclerView
            assertEquals(screen.simpleName, 21, rv.adapter!!.itemCount)
            // Measuring and laying out makes the RecyclerView bind its rows; without a layout
            // pass, findViewHolderForAdapterPosition finds no holder.
            rv.measure(1080, 1920)
            rv.layout(0, 0, 1080, 1920)
            assertNotNull(rv.findViewHolderForAdapterPosition(0))
        }
    }
}
