/*
 * Checks the daily-task screen: the task rows, the newcomer reward, rewarded-video tasks and the
 * weekly and monthly sign-in counts. open signs in, launches TaskActivity and waits for its first
 * load. rows forces a layout pass so every row is bound and returns each row's status TextView.
 * resOf tells which resource an ImageView's drawable, or any other view's background, was created
 * from. ZjRewardVideoAd is made unavailable after every test, so an ad shows only where a test
 * enables it. 13800000001 serves as a verified user and 13800000000 as one without real-name
 * verification.
 */
package com.garrotec.duoshua

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garrotec.duoshua.activity.CSJADActivity
import com.garrotec.duoshua.activity.TaskActivity
import com.zj.zjsdk.ad.ZjRewardVideoAd
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubserver.Host
import java.time.DayOfWeek
import java.time.LocalDate

/** Daily tasks. */
class TaskTest : AppTest() {
    @After
    fun reset() = ZjRewardVideoAd.setAdAvailable(false)

    private fun open(phone: String): TaskActivity {
        signIn(phone)
        val task = host.launch(TaskActivity::class.java) as TaskActivity
        host.run(1500)
        return task
    }

    private fun text(id: String) = (host.find(id) as TextView).text.toString()

    /**
     * Robolectric's shadow records the resource id a drawable came from, which lets the test
     * compare a view with R.mipmap ids.
     */
    private fun resOf(v: View) = shadowOf(if (v is ImageView) v.drawable else v.background).createdFromResId

    /** The status button of each task row, after a layout pass. */
    private fun rows(task: TaskActivity): List<TextView> {
        val rv = task.findViewById<RecyclerView>(R.id.recyclerView)
        // Exact measure specs and a layout call make the RecyclerView bind its rows; without them
        // findViewHolderForAdapterPosition gives null for rows never laid out. A height of 5000 is
        // enough for all the rows at once.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 5000)
        return (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView.findViewById(R.id.status) }
    }

    /**
     * Waits until the last toast equals the text, up to 8000, and reports the toast actually shown
     * on failure.
     */
    private fun toastAfter(text: String) = assertTrue(Host.lastToast(), host.until({ Host.lastToast() == text }, 8000))

    @Test
    fun reloadsThatOverlapListEachTaskOnce() {
        signIn("13800000001")
        // Built directly with Robolectric instead of through host.launch, so the test can drive
        // pause and resume step by step.
        val c = Robolectric.buildActivity(TaskActivity::class.java).setup()
        host.run(1500)
        // the screen left and back twice before an answer: two loads are in flight
        c.pause().resume().pause().resume()
        host.run(1500)
        // Overlapping loads must not append twice: three rows, not six.
        assertEquals(3, rows(c.get()).size)
        c.pause().stop().destroy()
    }

    @Test
    fun claimNewcomerTaskThenWatchAdForPoints() {
        var task = open("13800000001")
        val start = text("integral").toInt()
        val row = rows(task)
        assertEquals(3, row.size)
        assertEquals("观看激励视频", (row[0].parent as View).findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals("10积分", (row[0].parent as View).findViewById<TextView>(R.id.hint).text.toString())
        assertEquals("去完成", row[0].text.toString())
        // Status 1 with the gif showing means the newcomer reward can be claimed; claiming adds 50
        // points, switches to status 2 and hides the gif.
        assertEquals(R.mipmap.icon_sign_stauts_1, resOf(host.find("iv_status")!!))
        assertEquals(View.VISIBLE, host.find("gif")!!.visibility)
        host.click("iv_status")
        toastAfter("任务已领取")
        host.run(1000)
        assertEquals(start + 50, text("integral").toInt())
        assertEquals(R.mipmap.icon_sign_stauts_2, resOf(host.find("iv_status")!!))
        assertEquals(View.GONE, host.find("gif")!!.visibility)

        ZjRewardVideoAd.setAdAvailable(true)
        // With an ad available the first task opens CSJADActivity. Once TaskActivity is current
        // again, the task has paid its 10 points (start + 60) and reads 已完成.
        rows(task)[0].performClick()
        assertNotNull(host.waitFor(CSJADActivity::class.java, 5000))
        task = host.waitFor(TaskActivity::class.java, 10000)!!
        host.run(1500)
        assertEquals(start + 60, text("integral").toInt())
        assertEquals("已完成", rows(task)[0].text.toString())
        // A second tap on a finished task only toasts 请稍后点击 and stays on the screen.
        rows(task)[0].performClick()
        assertEquals("请稍后点击", Host.lastToast())
        host.run(500)
        assertTrue(host.current() is TaskActivity)

        // today and the seeded sign-ins one and two days ago; cells run Monday to Sunday
        val today = LocalDate.now()
        val signed = listOf(today, today.minusDays(1), today.minusDays(2))
        val monday = today.with(DayOfWeek.MONDAY)
        // Each cell is selected only if its weekday is a signed day. For example, if today is
        // Tuesday the signed days are Tuesday, Monday and the previous Sunday: the Monday and
        // Tuesday cells are selected and the week count is 2, while the month count depends on
        // which of the three fall in today's month.
        val cells = listOf("one", "two", "three", "four", "five", "six", "seven").map { resOf(host.find(it + "Layout")!!) }
        val expected = (0..6L).map { if (monday.plusDays(it) in signed) R.mipmap.icon_task_week_select else R.mipmap.icon_task_week_unselect }
        assertEquals(expected, cells)
        assertEquals("本周已签到" + signed.count { !it.isBefore(monday) } + "天", text("count"))
        assertEquals("本月已签到" + signed.count { it.month == today.month } + "天", text("signDay"))
    }

    @Test
    fun unverifiedUserCanNeitherClaimNorStartTasks() {
        val task = open("13800000000")
        // An unverified user sees status 0 with no gif, and tapping it raises no toast at all.
        assertEquals(R.mipmap.icon_sign_stauts_0, resOf(host.find("iv_status")!!))
        assertEquals(View.GONE, host.find("gif")!!.visibility)
        host.newToast()
        host.click("iv_status")
        host.run(1000)
        assertEquals(null, host.newToast())
        // Starting a task is refused with the real-name prompt and the screen stays.
        rows(task)[1].performClick()
        toastAfter("请先完成实名认证")
        host.run(500)
        assertTrue(host.current() is TaskActivity)
    }

    @Test
    fun adThatFailsOrIsClosedEarlyGivesNoPoints() {
        val task = open("13800000001")
        val start = text("integral").toInt()
        rows(task)[2].performClick()
        // With no ad available the task toasts 广告加载失败 and returns to the task screen.
        toastAfter("广告加载失败")
        assertNotNull(host.waitFor(TaskActivity::class.java, 5000))
        ZjRewardVideoAd.setAdAvailable(true)
        host.run(500)
        rows(task)[2].performClick()
        val ad = host.waitFor(CSJADActivity::class.java, 5000)!!
        host.run(500)
        // The last child of the ad screen's content view is taken as its overlay, and the child at
        // index 1 is tapped to close the ad before it ends.
        val cover = ad.findViewById<ViewGroup>(android.R.id.content).let { it.getChildAt(it.childCount - 1) as ViewGroup }
        cover.getChildAt(1).performClick()
        assertNotNull(host.waitFor(TaskActivity::class.java, 5000))
        host.run(1500)
        // Closing early pays nothing and leaves the task at 去完成.
        assertEquals(start, text("integral").toInt())
        assertEquals("去完成", rows(task)[2].text.toString())
    }
}
