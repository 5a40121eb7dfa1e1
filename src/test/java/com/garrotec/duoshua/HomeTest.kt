/*
 * Tests what the home screen shows right after sign-in and how its bottom tabs control playback.
 * On-screen text is read with host.screen() and polled with host.until. A Switches subscriber on
 * EventBus records the pause flag of each play-switch message, so a tab change is checked both as
 * posted messages and as the state of the recommend fragment's player, read by reflection. The
 * last test calls CustomUpdateParser directly on built JSON and reads UpdateEntity's private
 * fields by reflection.
 */
package com.garrotec.duoshua

import android.app.AlertDialog
import android.view.View
import com.garrotec.duoshua.activity.home.OnlyTextTab
import com.garrotec.duoshua.eventbus.EventBusConfig
import com.garrotec.duoshua.eventbus.EventBusMessage
import com.garrotec.duoshua.fragment.home.main.RecommendFragment
import com.garrotec.duoshua.okhttps.CustomUpdateParser
import com.tencent.rtmp.TXVodPlayer
import com.xuexiang.xupdate.entity.UpdateEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

/** What the home screen does when it opens, and its bottom tabs. */
class HomeTest : AppTest() {
    class Switches {
        val got = ArrayList<Boolean>()
        /**
         * Keeps only play-switch messages: pause is true when the feed pauses and false when it
         * resumes, as the tab test expects.
         */
        @Subscriber fun on(m: EventBusMessage) { if (m.type == EventBusConfig.MAIN_VIDEO_PALY_SWITCH_STATUS) got.add(m.pause) }
    }

    @Test
    fun homeShowsRealNameHintAndUpdateThatDownloads() {
        signIn("13800000003")
        assertTrue(host.until({ host.screen().contains("发现新版本 1.1") }, 5000))
        assertTrue(host.screen().contains("您还未实名认证"))
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(host.until({ host.screen().contains("下载完成：") }, 5000))
        // The path is the text after the done label up to the end of its line; the file it names
        // is then read back.
        val path = host.screen().substringAfter("下载完成：").substringBefore('\n')
        assertEquals("stand-in update package 1.1", File(path).readText())
    }

    @Test
    fun verifiedUserGetsNoHint() {
        signIn("13800000001")
        assertTrue(host.until({ host.screen().contains("发现新版本") }, 5000))
        assertFalse(host.screen().contains("您还未实名认证"))
    }

    @Test
    fun tabSwitchesPauseAndResumeTheFeed() {
        val home = signIn("13800000002")
        host.run(2000)
        val rec = FeedTest.frag(home.supportFragmentManager, RecommendFragment::class.java)!!
        // The player field is private, so it is read by reflection; the lambda reads it afresh on
        // each call.
        val field = RecommendFragment::class.java.getDeclaredField("mTXVodPlayer").apply { isAccessible = true }
        val player = { field.get(rec) as TXVodPlayer }
        assertTrue(host.until({ player().isPlaying }, 5000))
        val switches = Switches().also { EventBus.getDefault().register(it) }
        fun tab(title: String) = host.find("tabView")!!.let { bar ->
            val found = ArrayList<View>(); bar.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT)
            // Climbs from the title's text view through its parents to the OnlyTextTab and clicks
            // that; first() throws if no ancestor is one.
            generateSequence(found.first()) { it.parent as? View }.first { it is OnlyTextTab }.performClick(); host.run(500)
        }
        tab("同城")
        // As a set, every switch message posted must have been a pause, though there may be
        // several.
        assertEquals(setOf(true), switches.got.toSet())
        assertFalse(player().isPlaying)
        // Cleared so the next check sees only the messages of the return to the home tab.
        switches.got.clear()
        tab("首页")
        assertEquals(setOf(false), switches.got.toSet())
        assertTrue(player().isPlaying)
        EventBus.getDefault().unregister(switches)
    }

    @Test
    fun updateParserOffersOnlyNewerVersions() {
        fun parse(code: Int, type: String) = CustomUpdateParser().parseJson(
            """{"versionCode":$code,"versionName":"9.$code","versionInfo":"说明","updateType":"$type","downloadUrl":"http://h/a.apk"}""")
        fun UpdateEntity.v(name: String) = UpdateEntity::class.java.getDeclaredField(name).apply { isAccessible = true }.get(this)
        val solicit = parse(5, "solicit")!!
        // versionCode 5 with type "solicit" gives an update that is not forced; "forcibly" sets
        // force, and versionCode 1 gives null, offering nothing.
        assertEquals(listOf(true, false, 5, "http://h/a.apk"), listOf("hasUpdateValue", "forceValue", "versionCodeValue", "downloadUrlValue").map { solicit.v(it) })
        val forced = parse(5, "forcibly")!!
        assertEquals(listOf(true, true), listOf("hasUpdateValue", "forceValue").map { forced.v(it) })
        assertNull(parse(1, "solicit"))
    }
}
