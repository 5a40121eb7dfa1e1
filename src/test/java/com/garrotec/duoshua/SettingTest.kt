/*
 * Checks SettingActivity and the two editors it opens. Settings shows the package version, empties
 * the cache directory, opens the password and phone editors, and asks before logging out. Logging
 * out clears the user, the token and the login flag, then shows LoginActivity. The password tests
 * change a seeded user's password on the server and then restore it, and they walk the form's
 * checks in the order the screen makes them.
 */
package com.garrotec.duoshua

import android.widget.TextView
import com.garrotec.duoshua.activity.LoginActivity
import com.garrotec.duoshua.activity.SettingActivity
import com.garrotec.duoshua.activity.UpdatePhoneActivity
import com.garrotec.duoshua.activity.UpdatePwdActivity
import me.hgj.jetpackmvvm.demo.app.util.CacheUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import stubserver.Host
import java.io.File

class SettingTest : AppTest() {
    private fun text(id: String) = (host.find(id) as TextView).text.toString()

    @Test
    fun settingsShowVersionClearCacheOpenEditorsAndLogOut() {
        signIn("13800000001")
        val s = host.launch(SettingActivity::class.java)
        assertEquals("版本号：" + s.packageManager.getPackageInfo(s.packageName, 0).versionName, text("versionTv"))
        // A 300 KB file guarantees a non-zero cache before clearing; afterwards the label reads 0K
        // and the file is gone.
        File(s.cacheDir, "junk.bin").writeBytes(ByteArray(300 * 1024))
        host.click("cacheTv")
        assertEquals("0K", text("cacheTv"))
        assertFalse(File(s.cacheDir, "junk.bin").exists())
        for ((id, screen) in listOf("updatePassTv" to UpdatePwdActivity::class.java, "updateMobileTv" to UpdatePhoneActivity::class.java)) {
            host.click(id)
            host.run(100)
            assertTrue(screen.isInstance(host.current()))
            host.back()
            host.run(100)
        }
        host.click("quitBtn")
        assertEquals("是否退出登录", text("message_tv"))
        host.click("cancel_tv")
        // Cancelling the dialog keeps the token.
        assertFalse(CacheUtil.getToken().isNullOrEmpty())
        host.click("quitBtn")
        host.click("sure_tv")
        assertNotNull(host.waitFor(LoginActivity::class.java, 2000))
        assertNull(CacheUtil.getUser())
        assertEquals("", CacheUtil.getToken())
        // Read with a default of true, so a missing key fails as well as a true one.
        assertFalse(s.getSharedPreferences("cache_util", 0).getBoolean("isLogin", true))
    }

    /** Fills the change-password form and submits it; returns the screen. */
    private fun changePwd(old: String, new: String, again: String = new): UpdatePwdActivity {
        val a = host.launch(UpdatePwdActivity::class.java) as UpdatePwdActivity
        host.type("oldPwdEt", old)
        host.type("pwdEt", new)
        host.type("pwdAgainEt", again)
        host.click("submit")
        // A refused change never finishes, so after up to 3 s callers tell success from refusal by
        // isFinishing.
        host.until({ a.isFinishing }, 3000)
        return a
    }

    @Test
    fun changedPasswordIsHeldByServerWhichChecksTheOldOne() {
        signIn("13800000003")
        // The first change succeeds, the second is refused because "123456" is no longer the old
        // password, and the third restores "123456" for other tests that sign in as this user.
        assertTrue(changePwd("123456", "abc999").isFinishing)
        assertEquals("修改成功", Host.lastToast())
        assertFalse(changePwd("123456", "x1").isFinishing)
        assertEquals("原密码错误", Host.lastToast())
        assertTrue(changePwd("abc999", "123456").isFinishing)
    }

    @Test
    fun passwordFormStopsAtFirstMissingFieldOrMismatch() {
        val a = host.launch(UpdatePwdActivity::class.java)
        // Each field is blanked in turn with whitespace only and refused with its own toast, then
        // filled with " a1 " so the next check is reached.
        for ((field, toast) in listOf("oldPwdEt" to "请输入原始密码", "pwdEt" to "请输入新密码", "pwdAgainEt" to "请输入确认密码")) {
            host.type(field, "  ")
            host.click("submit")
            assertEquals(toast, Host.lastToast())
            host.type(field, " a1 ")
        }
        // With all three fields filled, a different confirmation gets the mismatch toast and the
        // screen stays open.
        host.type("pwdAgainEt", "b2")
        host.click("submit")
        assertEquals("俩次输入密码不一致", Host.lastToast())
        host.run(300)
        assertFalse(a.isFinishing)
    }

    @Test
    fun changePhoneAsksForOldPhone() {
        host.launch(UpdatePhoneActivity::class.java)
        // Requesting the old-phone code with no phone entered shows a toast asking for the phone
        // number.
        host.click("oldCodeGet")
        // this screen's toast (utilcode) draws its text in its own view
        val shown = ArrayList<android.view.View>()
        ShadowToast.getLatestToast().view!!.findViewsWithText(shown, "请输入手机号", android.view.View.FIND_VIEWS_WITH_TEXT)
        // Exactly one view in the toast holds the text.
        assertEquals(1, shown.size)
    }
}
