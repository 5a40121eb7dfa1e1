/*
 * Screen for changing the phone number. Back closes it, and tapping the old-number code button
 * checks that the old phone field is filled in.
 */
package com.garrotec.duoshua.activity

import com.blankj.utilcode.util.ToastUtils
import com.garrotec.duoshua.R
import com.garrotec.duoshua.base.BaseActivity
import kotlinx.android.synthetic.main.activity_update_phone.*

/**
 * 修改手机号
 */
class UpdatePhoneActivity : BaseActivity() {
    override fun layout() = R.layout.activity_update_phone

    override fun initView() {
        title_tv.text = "修改手机号"
        back.setOnClickListener { finish() }
        submit.setOnClickListener { }
        oldCodeGet.setOnClickListener { oldGetCode() }
        newCodeGet.setOnClickListener { }

    }

    private fun oldGetCode() {
        // The text is not trimmed, so a field holding only spaces passes this check.
        if (oldPhone.text.toString().isEmpty()) {
            ToastUtils.showShort("请输入手机号")
            return
        }
    }
}
