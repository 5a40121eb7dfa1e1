/*
 * Shows a screen titled for applying for manual review; its only behavior is the back button,
 * which finishes the activity.
 */
package com.garrotec.duoshua.activity

import android.widget.ImageView
import android.widget.TextView
import com.garrotec.duoshua.R
import com.garrotec.duoshua.base.BaseActivity

class ManualReviewActivity : BaseActivity() {
    override fun initView() {
        findViewById<TextView>(R.id.title_tv).text="申请人工审核"
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }
    }

    override fun layout(): Int {
        return R.layout.activity_manual_review
    }
}
