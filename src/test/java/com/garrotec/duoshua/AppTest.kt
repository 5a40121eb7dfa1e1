package com.garrotec.duoshua

import android.Manifest
import com.garrotec.duoshua.activity.LoginActivity
import com.garrotec.duoshua.activity.home.HomeActivity
import me.hgj.jetpackmvvm.demo.app.util.CacheUtil
import org.junit.Assert.assertNotNull
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.ApiServer
import stubserver.Host

/** The app under Robolectric against the stand-in API server, driven through its own screens. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    protected val server: ApiServer = ApiServer.start()
    protected val host = Host()

    protected fun grantAll() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        )
    }

    /** Signs in with a password through LoginActivity, as a user does, and waits for the home screen. */
    protected fun signIn(phone: String = "13800000000", pwd: String = "123456"): HomeActivity {
        grantAll()
        CacheUtil.setIsFirst()
        host.launch(LoginActivity::class.java)
        host.click("pwdLogin")
        host.type("mobileEt", phone)
        host.type("pwdEt", pwd)
        host.click("selectCheckBox")
        host.click("loginBtn")
        val home = host.waitFor(HomeActivity::class.java, 10000)
        assertNotNull("signed in: " + Host.lastToast(), home)
        return home
    }
}
