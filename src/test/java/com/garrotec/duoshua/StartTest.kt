package com.garrotec.duoshua

import com.garrotec.duoshua.activity.LoginActivity
import com.garrotec.duoshua.activity.SplashActivity
import com.garrotec.duoshua.activity.WellComeActivity
import me.hgj.jetpackmvvm.demo.app.util.CacheUtil
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppTest() {
    @Test
    fun firstLaunchAcceptsAgreementThenSignInOpens() {
        host.launch(SplashActivity::class.java)
        host.run(200)
        assertTrue(host.current() is WellComeActivity)
        assertNotNull(host.find("agreement_ok_tv"))
        host.click("agreement_ok_tv")
        assertFalse(CacheUtil.getIsFirst())
        assertNotNull(host.waitFor(LoginActivity::class.java, 8000))
    }
}
