package com.garrotec.duoshua

import android.Manifest
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.garrotec.duoshua.activity.LoginActivity
import com.garrotec.duoshua.activity.home.HomeActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import me.hgj.jetpackmvvm.demo.app.util.CacheUtil
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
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

    /**
     * Loads more until the list's empty next page stops loading more. Then a pull down: the list,
     * showing a few rows, is scrolled before the answer comes, and loading more works again after.
     */
    protected fun refreshAfterTheEnd(refresh: SmartRefreshLayout, list: RecyclerView) {
        refresh.autoLoadMore()
        host.run(1500)
        assertFalse(refresh.autoLoadMore())
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 150)
        ReflectionHelpers.getField<OnRefreshListener>(refresh, "mRefreshListener").onRefresh(refresh)
        list.scrollBy(0, 1500)
        host.run(1500)
        assertTrue(refresh.autoLoadMore())
        host.run(1500)
    }
}
