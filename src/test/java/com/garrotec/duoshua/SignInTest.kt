/*
 * Drives the sign-in screens through the host helper against the API server (code login, password
 * login, registration and password reset), checking the toasts shown, the screen reached and what
 * CacheUtil holds afterwards. text reads a TextView's current text, toastAfter taps a view and
 * returns the toast that follows, and sendCode fills the phone, taps codeTv and returns the code
 * the server holds for that phone. Tests that need a form to go through call grantAll first, since
 * the login screen asks for READ_PHONE_STATE before acting on a tap. The reset test changes a
 * password and sets it back to 123456 in a finally block, so the change does not outlast the test
 * even when the sign-in fails.
 */
package com.garrotec.duoshua

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import com.garrotec.duoshua.activity.ForgotActivity
import com.garrotec.duoshua.activity.LoginActivity
import com.garrotec.duoshua.activity.RegisterActivity
import com.garrotec.duoshua.activity.home.HomeActivity
import me.hgj.jetpackmvvm.demo.app.util.CacheUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubserver.Host

class SignInTest : AppTest() {
    private fun text(id: String) = (host.find(id) as TextView).text.toString()

    /**
     * Taps the view and polls until host.newToast() gives non-null or the 5000 limit ends, then
     * returns Host.lastToast(); the result is not checked here, so callers compare it with the
     * message they expect.
     */
    private fun toastAfter(id: String): String? {
        host.newToast()
        host.click(id)
        host.until({ host.newToast() != null }, 5000)
        return Host.lastToast()
    }

    /** Presses codeTv and waits for the countdown the send-code answer starts; gives the SMS code. */
    private fun sendCode(phone: String): String {
        host.type("mobileEt", phone)
        host.click("codeTv")
        assertTrue(host.until({ text("codeTv").endsWith("后再发送") }, 5000))
        return server.lastCode(phone)
    }

    @Test
    fun codeLoginCountsDownCachesTokenAndUserThenOpensHome() {
        grantAll()
        host.launch(LoginActivity::class.java)
        val code = sendCode("13800000002")
        // Right after the send the label may already have ticked once, so 60 or 59 is accepted;
        // after host.run(2000) it must read 58 or 57, and while counting codeTv takes no taps.
        assertTrue(text("codeTv"), text("codeTv").matches(Regex("(60|59)后再发送")))
        assertFalse(host.find("codeTv").isClickable)
        host.run(2000)
        assertTrue(text("codeTv"), text("codeTv").matches(Regex("5[78]后再发送")))
        host.type("codeEt", code)
        host.click("selectCheckBox")
        host.click("loginBtn")
        // Host.lastToast() is the failure message, so a rejected login shows the server's text
        // instead of a bare failure.
        assertNotNull(Host.lastToast(), host.waitFor(HomeActivity::class.java, 10000))
        assertFalse(CacheUtil.getToken().isNullOrEmpty())
        assertEquals(3, CacheUtil.getUser()!!.uid)
        // The device id is set here but stays null when the phone permission is denied, as the
        // next test checks.
        assertFalse(CacheUtil.getDeviceId().isNullOrEmpty())
    }

    @Test
    fun loginFormRejectsEmptyFieldsUncheckedBoxAndDeniedPermission() {
        val login = host.launch(LoginActivity::class.java)
        host.click("loginBtn")
        // The first login tap only requests READ_PHONE_STATE; the test answers that request itself
        // as denied, which must toast 请打开手机权限 and store no device id.
        val req = shadowOf(login).lastRequestedPermission
        assertTrue(req.requestedPermissions.contains(Manifest.permission.READ_PHONE_STATE))
        login.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        host.run(0)
        assertEquals("请打开手机权限", Host.lastToast())
        assertNull(CacheUtil.getDeviceId())
        grantAll()
        // Once permissions are granted the checks come in order: phone, then code, then the
        // agreement box. Switching to pwdLogin replaces the code check with a password check.
        assertEquals("请输入手机号", toastAfter("codeTv"))
        assertEquals("请输入手机号", toastAfter("loginBtn"))
        host.type("mobileEt", "13800000001")
        assertEquals("请输入验证码", toastAfter("loginBtn"))
        host.type("codeEt", "123456")
        assertEquals("请选择用户协议", toastAfter("loginBtn"))
        host.click("pwdLogin")
        assertEquals("请输入密码", toastAfter("loginBtn"))
        host.run(1000)
        // None of the rejected taps may leave the login screen.
        assertTrue(host.current() is LoginActivity)
    }

    @Test
    fun grantFromTheSystemDialogGoesOnWithTheTap() {
        // The codeTv tap is held until the permission answer; granting it must carry on with that
        // same tap, seen as the countdown starting without a second click.
        val login = host.launch(LoginActivity::class.java)
        host.type("mobileEt", "13800000003")
        host.click("codeTv")
        val req = shadowOf(login).lastRequestedPermission
        grantAll()
        login.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(host.until({ text("codeTv").endsWith("后再发送") }, 5000))
    }

    @Test
    fun passwordLoginSwitchesFormToastsServerMessageThenOpensHome() {
        grantAll()
        host.launch(LoginActivity::class.java)
        host.click("pwdLogin")
        // pwdLogin and codeLogin swap which of the two form layouts is visible; the other becomes
        // GONE, not merely invisible.
        assertEquals(View.VISIBLE, host.find("pwdLayout")!!.visibility)
        assertEquals(View.GONE, host.find("codeLayout")!!.visibility)
        host.click("codeLogin")
        assertEquals(View.GONE, host.find("pwdLayout")!!.visibility)
        assertEquals(View.VISIBLE, host.find("codeLayout")!!.visibility)
        host.click("pwdLogin")
        host.type("mobileEt", "13800000001")
        host.type("pwdEt", "wrong")
        host.click("selectCheckBox")
        // A wrong password keeps the user on LoginActivity and caches no token.
        assertEquals("密码错误", toastAfter("loginBtn"))
        assertTrue(host.current() is LoginActivity)
        assertNull(CacheUtil.getToken())
        host.type("pwdEt", "123456")
        host.click("loginBtn")
        assertNotNull(host.waitFor(HomeActivity::class.java, 10000))
        assertEquals(2, CacheUtil.getUser()!!.uid)
    }

    @Test
    fun registerChecksPasswordsThenSignsTheNewUserIn() {
        grantAll()
        host.launch(LoginActivity::class.java)
        host.click("register")
        assertNotNull(host.waitFor(RegisterActivity::class.java, 1000))
        // A new phone each run: 139 plus the last eight digits of nanoTime, zero-padded. For
        // example, a remainder of 1234567 gives 13901234567.
        val phone = "139" + (System.nanoTime() % 100000000).toString().padStart(8, '0')
        // With the phone still empty, the phone prompt is the first check the register button
        // makes.
        assertEquals("请输入手机号", toastAfter("registerBtn"))
        host.type("codeEt", sendCode(phone))
        host.type("pwdEt", "abc123")
        assertEquals("请输入确认密码", toastAfter("registerBtn"))
        host.type("pwdAgainEt", "abc124")
        assertEquals("俩次输入密码不一致", toastAfter("registerBtn"))
        host.type("pwdAgainEt", "abc123")
        host.click("registerBtn")
        assertNotNull(Host.lastToast(), host.waitFor(HomeActivity::class.java, 10000))
        // The new user's nickname is 用户 followed by the last four digits of the phone.
        assertEquals("用户" + phone.takeLast(4), CacheUtil.getUser()!!.nickname)
        assertFalse(CacheUtil.getToken().isNullOrEmpty())
    }

    /**
     * Fills the reset form with a fresh code and the same password twice, then waits for
     * ForgotActivity to close; on failure the last toast is the assertion message.
     */
    private fun forgot(phone: String, pwd: String) {
        host.type("mobileEt", phone)
        host.type("codeEt", sendCode(phone))
        host.type("pwdEt", pwd)
        host.type("pwdAgainEt", pwd)
        host.click("loginBtn")
        assertTrue(Host.lastToast(), host.until({ host.current() !is ForgotActivity }, 5000))
    }

    @Test
    fun forgotPasswordSetsANewOneThatSignsIn() {
        grantAll()
        host.launch(LoginActivity::class.java)
        host.click("forgotPwdTv")
        assertNotNull(host.waitFor(ForgotActivity::class.java, 1000))
        host.type("pwdEt", "x")
        host.type("pwdAgainEt", "y")
        host.type("mobileEt", "13800000003")
        host.type("codeEt", "1")
        // The code "1" is wrong, yet the mismatch toast comes first, so the two passwords are
        // compared before the code is checked.
        assertEquals("俩次输入密码不一致", toastAfter("loginBtn"))
        forgot("13800000003", "654321")
        assertTrue(host.current() is LoginActivity)
        // The finally block reopens the reset screen and sets the password back to 123456 even if
        // signing in with the new one fails.
        try {
            signIn("13800000003", "654321")
        } finally {
            host.launch(ForgotActivity::class.java)
            forgot("13800000003", "123456")
        }
    }
}
