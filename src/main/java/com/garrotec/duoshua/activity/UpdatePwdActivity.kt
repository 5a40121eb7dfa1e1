/*
 * Screen for changing the account password. Submit reads three trimmed fields and checks them in
 * order, stopping with a toast at the first failure. It then posts them with the shared public
 * parameters to the reset-password endpoint and closes after the success callback.
 */
package com.garrotec.duoshua.activity

import android.os.CountDownTimer

import com.google.gson.reflect.TypeToken
import com.garrotec.duoshua.R
import com.garrotec.duoshua.base.BaseActivity
import com.garrotec.duoshua.okhttps.CommonJson
import com.garrotec.duoshua.okhttps.ModelSuperImpl
import com.garrotec.duoshua.okhttps.builder.ParamsBuilder
import com.garrotec.duoshua.okhttps.builder.ResponModel
import com.garrotec.duoshua.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_update_pwd.*

class UpdatePwdActivity : BaseActivity(){
    var countDownTimer: CountDownTimer? = null
    override fun layout()= R.layout.activity_update_pwd

    override fun initView() {
        title_tv.text = "修改密码"
        back.setOnClickListener { finish() }
        submit.setOnClickListener {
            // Trimming makes whitespace-only input count as empty, so a field holding only spaces
            // fails the empty check below.
            val oldPwd = oldPwdEt.text.trim().toString()
            val newPwd = pwdEt.text.trim().toString()
            val confirmPwd = pwdAgainEt.text.trim().toString()
            if (oldPwd.isEmpty()) {
                ToastUtils.showToast("请输入原始密码")
                return@setOnClickListener
            }
            if (newPwd.isEmpty()) {
                ToastUtils.showToast("请输入新密码")
                return@setOnClickListener
            }
            if (confirmPwd.isEmpty()) {
                ToastUtils.showToast("请输入确认密码")
                return@setOnClickListener
            }
            // The two fields are compared after trimming, so "abc " and "abc" count as matching.
            if (newPwd != confirmPwd) {
                ToastUtils.showToast("俩次输入密码不一致")
                return@setOnClickListener
            }

            // The common request fields get the old password plus both copies of the new one.
            var publicPara = CommonJson.getPublicPara()
            publicPara?.put("old_pwd",oldPwd)
            publicPara?.put("pwd_o",newPwd)
            publicPara?.put("pwd_t",confirmPwd)

            // The anonymous TypeToken subclass keeps the generic argument of ResponModel<String>
            // readable at runtime.
            var type = object : TypeToken<ResponModel<String>>(){}.type
            // The callback ignores both of its arguments, shows a success toast and finishes.
            ModelSuperImpl.netWork().gankPost(
                    ParamsBuilder.build()
                            .type(type)
                            .json( publicPara.toString())
                            .context(this).command(71), "/api/User/rest_pwd"
            ) { _, model ->
                ToastUtils.showToast("修改成功")
                finish()
            }

        }
    }




}
