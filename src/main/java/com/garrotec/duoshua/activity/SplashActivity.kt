/*
 * Serves only as a launch step: it starts WellComeActivity and finishes itself, so the back button
 * does not return here.
 */
package com.garrotec.duoshua.activity

import android.content.Intent
import com.garrotec.duoshua.R
import com.garrotec.duoshua.base.BaseActivity

class SplashActivity:BaseActivity() {
    override fun layout(): Int {
        return R.layout.activity_splash
    }

    override fun initView() {
        startActivity(Intent(this,WellComeActivity::class.java))
        finish()
    }

}
