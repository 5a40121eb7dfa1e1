/*
 * Drives app start from SplashActivity: the first-launch agreement on WellComeActivity, then
 * splash ads, with ZjSplashAd tried before TTAdSdk, then LoginActivity, or HomeActivity when a
 * token is stored. Each test switches ad availability on those classes, and noAds turns both off
 * after every test so an enabled ad does not carry into the next. CacheUtil.setIsFirst marks the
 * agreement as done, so the welcome screen skips it. The last test checks how MainActivity sets up
 * the status bar before it opens home.
 */
package com.garrotec.duoshua

import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.garrotec.duoshua.activity.LoginActivity
import com.garrotec.duoshua.activity.SplashActivity
import com.garrotec.duoshua.activity.WellComeActivity
import com.garrotec.duoshua.activity.home.HomeActivity
import com.zj.zjsdk.ad.ZjSplashAd
import me.hgj.jetpackmvvm.demo.app.util.CacheUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppTest() {
    @After
    fun noAds() {
        ZjSplashAd.setAdAvailable(false)
        TTAdSdk.setAdAvailable(false)
    }

    @Test
    fun firstLaunchAcceptsAgreementThenSignInOpens() {
        host.launch(SplashActivity::class.java)
        host.run(200)
        assertTrue(host.current() is WellComeActivity)
        assertNotNull(host.find("agreement_ok_tv"))
        host.click("agreement_ok_tv")
        // Accepting clears the first-launch flag before login opens.
        assertFalse(CacheUtil.getIsFirst())
        assertNotNull(host.waitFor(LoginActivity::class.java, 8000))
    }

    @Test
    fun cancellingTheAgreementClosesTheApp() {
        host.launch(SplashActivity::class.java)
        host.run(200)
        host.click("agreement_cancel_tv")
        host.run(3000)
        // Cancelling closes every screen and leaves the first-launch flag set, so the agreement
        // shows again on the next launch.
        assertNull(host.current())
        assertTrue(CacheUtil.getIsFirst())
    }

    @Test
    fun secondLaunchWithoutAdsFallsBackZjToCsjThenLoginAfterOneSecond() {
        CacheUtil.setIsFirst()
        host.launch(SplashActivity::class.java)
        host.run(200)
        assertTrue(host.current() is WellComeActivity)
        assertNull(host.find("agreement_ok_tv"))
        host.run(1500) // ZJ starts after 1 s, fails, CSJ fails, then login waits 1 s more
        assertTrue(host.current() is WellComeActivity)
        assertNotNull(host.waitFor(LoginActivity::class.java, 1500))
    }

    @Test
    fun csjSplashShownWhenZjHasNoneThenItsEndOpensLogin() {
        CacheUtil.setIsFirst()
        TTAdSdk.setAdAvailable(true)
        host.launch(SplashActivity::class.java)
        host.run(1500)
        // The CSJ splash ad is added as the single child of splash_container, which is made
        // visible for it.
        val container = host.current()!!.findViewById<FrameLayout>(R.id.splash_container)
        assertEquals(View.VISIBLE, container.visibility)
        assertEquals(1, container.childCount)
        host.run(3000)
        assertTrue(host.current() is WellComeActivity)
        assertNotNull(host.waitFor(LoginActivity::class.java, 3000))
        // When the ad ends, login opens and the container is emptied.
        assertEquals(0, container.childCount)
    }

    @Test
    fun zjSplashTickOverWithTokenOpensHome() {
        // Signing in stores a token, so the splash ends in home; the first home is finished so
        // that assertNotSame proves a new one was opened.
        val home = signIn("13800000003")
        ZjSplashAd.setAdAvailable(true)
        home.finish()
        host.launch(SplashActivity::class.java)
        host.run(3000)
        assertTrue(host.current() is WellComeActivity)
        host.run(4000)
        val next = host.current()
        assertTrue("" + next, next is HomeActivity)
        assertNotSame(home, next)
    }

    @Test
    fun mainTestScreenSetsUpStatusBarAndOpensHome() {
        val main = host.launch(MainActivity::class.java)
        val window = main.window
        // Content is drawn under the status bar: the root view does not fit system windows, the
        // window draws the bar background with colour 0, and the light-status-bar flag is set.
        assertFalse(main.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0).fitsSystemWindows)
        assertTrue(window.attributes.flags and WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS != 0)
        val ui = window.decorView.systemUiVisibility
        // Both flags are masked out of systemUiVisibility, so any other bits set there do not
        // affect the check.
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR,
            ui and (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR))
        assertEquals(0, window.statusBarColor)
        host.click("test")
        assertNotNull(host.waitFor(HomeActivity::class.java, 2000))
    }
}
