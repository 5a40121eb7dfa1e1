/*
 * Registers a new account by phone number, SMS code and password. Tapping the code button sends a
 * code request and, once the server succeeds, starts a 60-second countdown that blocks repeat
 * requests. The register button checks the fields locally, calls the register endpoint, stores the
 * returned token, then uses it to fetch the user profile. Only after that second call succeeds
 * does it cache the user and switch to the home screen. The timer is kept in a field so onDestroy
 * can cancel it.
 */
package com.garrotec.duoshua.activity

import android.content.Intent
import android.os.CountDownTimer
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.gson.reflect.TypeToken
import com.garrotec.duoshua.R
import com.garrotec.duoshua.activity.home.HomeActivity
import com.garrotec.duoshua.base.BaseActivity
import com.garrotec.duoshua.entity.LoginBean
import com.garrotec.duoshua.entity.UserInfo
import com.garrotec.duoshua.okhttps.CommonJson
import com.garrotec.duoshua.okhttps.ModelSuperImpl
import com.garrotec.duoshua.okhttps.builder.ParamsBuilder
import com.garrotec.duoshua.okhttps.builder.ResponModel
import com.garrotec.duoshua.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_register.*
import me.hgj.jetpackmvvm.demo.app.util.CacheUtil

class RegisterActivity : BaseActivity() {
    override fun layout(): Int {
        return R.layout.activity_register
    }

    override fun initView() {
        findViewById<TextView>(R.id.back).setOnClickListener {
            finish()
        }
        // The phone number is only checked for being non-empty before a code is requested; its
        // format is not checked here.
        findViewById<TextView>(R.id.codeTv).setOnClickListener {
            if (mobileEt.text.toString().isEmpty()) {
                ToastUtils.showToast("请输入手机号")
                return@setOnClickListener
            }
            getCode()
        }
        // Checks run in order and stop at the first failure with its own toast, so only one
        // message shows per tap.
        findViewById<Button>(R.id.registerBtn).setOnClickListener {
            val phone: String = mobileEt.text.toString()
            val code: String = codeEt.text.toString()
            if (phone.isEmpty()) {
                ToastUtils.showToast("请输入手机号")
                return@setOnClickListener
            }
            if (code.isEmpty()) {
                ToastUtils.showToast("请输入验证码")
                return@setOnClickListener
            }
            val pwd: String = pwdEt.text.toString()
            val pwdAgain: String = pwdAgainEt.text.toString()
            if (pwd.isEmpty()) {
                ToastUtils.showToast("请输入登录密码")
                return@setOnClickListener
            }
            if (pwdAgain.isEmpty()) {
                ToastUtils.showToast("请输入确认密码")
                return@setOnClickListener
            }
            if (pwd != pwdAgain) {
                ToastUtils.showToast("俩次输入密码不一致")
                return@setOnClickListener
            }

            val json = CommonJson.getPublicPara()
            json?.put("phone", phone)
            json?.put("code", code)
            json?.put("pwd", pwd)
            val type = object : TypeToken<ResponModel<LoginBean>>() {}.type
            // Two calls are chained: the profile request is only sent from inside the register
            // success callback, because it needs the token that call returns.
            ModelSuperImpl.netWork().gankPost(ParamsBuilder.build().type(type).json(json.toString())
                .context(this).command(26),
                "/api/Login/regist") { _, response ->
                val bean = response as LoginBean
                // The token is cached before the profile request, and it is also sent explicitly
                // in that request's body.
                CacheUtil.setToken(bean.token)
                val json = CommonJson.getPublicPara()
                json?.put("token", bean.token)
                val type1 = object : TypeToken<ResponModel<UserInfo>>() {}.type
                ModelSuperImpl.netWork().gankPost(ParamsBuilder.build().type(type1).json(json.toString())
                    .context(activity).command(35),
                    "/api/user/getUserInfo") { _, response ->
                    val bean = response as UserInfo
                    CacheUtil.setUser(bean)
                    // finish() after starting the home screen removes registration from the back
                    // stack.
                    startActivity(Intent(activity, HomeActivity::class.java))
                    finish()
                }

            }
        }
    }

    private fun getCode() {
        val json = CommonJson.getPublicPara()
        json?.put("phone", mobileEt.text.toString())
        val type = object : TypeToken<ResponModel<String>>() {}.type
        // The countdown starts only from the success callback, so a failed send leaves the button
        // usable.
        ModelSuperImpl.netWork().gankPost(ParamsBuilder.build().type(type).json(json.toString())
            .context(activity).command(99),
            "/api/login/sendCode") { _, response -> startCountDown() }
    }

    /**
     * Held so onDestroy can cancel a running countdown; it stays null until a code has been sent.
     */
    var countDownTimer: CountDownTimer? = null

    private fun startCountDown() {

        // 60 000 ms total, ticking every 1000 ms; e.g. 42 500 ms left shows 42, because integer
        // division drops the fraction.
        countDownTimer = object : CountDownTimer(1000 * 60, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // The synthetic view can be null once the layout is gone, hence the check before
                // each update.
                if (codeTv != null) {
                    codeTv.text = (millisUntilFinished / 1000).toString() + "后再发送"
                    // Taps are blocked for the whole countdown; onFinish restores the label and
                    // clickability.
                    codeTv.isClickable = false
                }
            }

            override fun onFinish() {
                if (codeTv != null) {
                    codeTv.text = "获取验证码"
                    codeTv.isClickable = true
                }
            }
        }.start()
    }

    // A countdown still running would go on ticking for the closed screen.
    override fun onDestroy() {
        countDownTimer?.cancel()
        super.onDestroy()
    }
}
