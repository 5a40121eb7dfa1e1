/*
 * Runs the login screen, where a user signs in with a phone number plus either an SMS code or a
 * password. Every click handler first goes through getPermission, which asks for the phone-state
 * permission and, on grant, caches a device id read by TVCUtils. Login posts to the endpoint of
 * the active mode, caches the returned token, then posts that token to fetch the user info, caches
 * it, opens HomeActivity and finishes. Requesting a code starts a 60-second countdown on the code
 * button, and onDestroy cancels it.
 */
package com.garrotec.duoshua.activity

import android.Manifest
import android.content.Intent
import android.os.CountDownTimer
import android.view.View
import android.widget.Button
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
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.qcloud.ugckit.module.upload.impl.TVCUtils
import kotlinx.android.synthetic.main.activity_login.*
import me.hgj.jetpackmvvm.demo.app.util.CacheUtil
import org.json.JSONObject

class LoginActivity : BaseActivity() {
    /**
     * Null until the first code request succeeds; holds the latest countdown so onDestroy can
     * cancel it.
     */
    var countDownTimer: CountDownTimer? = null

    // Returns true only when the permission result is delivered before this method returns. A
    // grant that the user gives later, in the system's dialog, taps the view again.
    private fun getPermission(view: View): Boolean {
        val rxPermissions = RxPermissions(this)
        var goOn = false
        var returned = false
        rxPermissions.request(Manifest.permission.READ_PHONE_STATE)
            .subscribe { granted: Boolean ->
                if (granted) {
                    // The device id is cached on every grant, before the click goes on.
                    val uuid = TVCUtils.doRead(this)
                    CacheUtil.setDeviceId(uuid)
                    goOn = true
                    if (returned) view.performClick()
                } else {
                    ToastUtils.showToast("请打开手机权限")
                    goOn = false
                }
            }
        // Set only after subscribe, so a result delivered inline still sees false here and does
        // not click again.
        returned = true
        return goOn
    }

    override fun initView() {
        findViewById<TextView>(R.id.codeTv).setOnClickListener {
            // Each click handler stops here unless getPermission returned true; a denial also
            // shows a toast, and a later grant taps again.
            if (!getPermission(it)) return@setOnClickListener
            // Only an empty field is rejected; the number's format is not checked.
            if (mobileEt.text.toString().length == 0) {
                ToastUtils.showToast("请输入手机号")
                return@setOnClickListener
            }
            getCode()
        }

        findViewById<Button>(R.id.loginBtn).setOnClickListener {
            if (!getPermission(it)) return@setOnClickListener
            val phone = mobileEt.text.toString()
            val code = codeEt.text.toString()
            val pwd = pwdEt.text.toString()

            val jsonObject = CommonJson.getPublicPara()
            if (phone.isEmpty()) {
                ToastUtils.showToast("请输入手机号")
                return@setOnClickListener
            }
            jsonObject?.put("phone", phone)

            var url = ""
            // pwdLogin is the link that switches to password mode, so while it is visible the code
            // mode is active. Checks run in order: phone, then code or password, then the
            // agreement box, so the first missing item is the one reported.
            if (pwdLogin.visibility == View.VISIBLE) {
                if (code.isEmpty()) {
                    ToastUtils.showToast("请输入验证码")
                    return@setOnClickListener
                }
                jsonObject?.put("code", code)
                url = "/api/Login/code_login"
            } else {
                if (pwd.isEmpty()) {
                    ToastUtils.showToast("请输入密码")
                    return@setOnClickListener
                }
                jsonObject?.put("pwd", pwd)
                url = "/api/Login/pwd_login"
            }
            if (!selectCheckBox.isChecked) {
                ToastUtils.showToast("请选择用户协议")
                return@setOnClickListener
            }
            // The TypeToken keeps the generic response type at runtime so the builder knows what
            // shape to expect.
            val type = object : TypeToken<ResponModel<LoginBean?>?>() {}.type
            ModelSuperImpl.netWork().gankPost(
                ParamsBuilder.build()
                    .type(type)
                    .json(jsonObject.toString())
                    .context(this)
                    .command(25), url

            ) { command: Int, data: Any? ->
                val bean = data as LoginBean?
                CacheUtil.setToken(bean!!.token)
                // Nested in the first callback so the user-info request runs only after the token
                // has been cached, and it carries that token in its body.
                val jsonObject = CommonJson.getPublicPara()
                jsonObject?.put("token", bean.token)
                val type = object : TypeToken<ResponModel<UserInfo?>?>() {}.type
                ModelSuperImpl.netWork().gankPost(
                    ParamsBuilder.build()
                        .type(type)
                        .json(jsonObject.toString())
                        .context(activity)
                        .command(61), "/api/user/getUserInfo"
                ) { command: Int, data: Any? ->
                    val userInfo = data as UserInfo?
                    CacheUtil.setUser(userInfo!!)
                    startActivity(Intent(activity, HomeActivity::class.java))
                    // Closing this screen keeps Back on the home screen from returning to login.
                    finish()
                }
            }
        }

        findViewById<TextView>(R.id.pwdLogin).setOnClickListener {
            if (!getPermission(it)) return@setOnClickListener
            // Switches to password mode: hides the code input and hints and shows the password
            // input.
            pwdLogin.visibility = View.GONE
            codeLogin.visibility = View.VISIBLE
            codeHint.visibility = View.GONE
            codeLayout.visibility = View.GONE
            pwdHint.visibility = View.VISIBLE
            pwdLayout.visibility = View.VISIBLE
            titleCodeHint.visibility = View.GONE
        }

        findViewById<TextView>(R.id.codeLogin).setOnClickListener {
            if (!getPermission(it)) return@setOnClickListener
            // Reverses the switch above, restoring code mode and its title hint.
            pwdLogin.visibility = View.VISIBLE
            codeLogin.visibility = View.GONE
            codeHint.visibility = View.VISIBLE
            codeLayout.visibility = View.VISIBLE
            pwdHint.visibility = View.GONE
            pwdLayout.visibility = View.GONE
            titleCodeHint.visibility = View.VISIBLE
        }

        findViewById<TextView>(R.id.register).setOnClickListener {
            if (!getPermission(it)) return@setOnClickListener
            startActivity(Intent(this@LoginActivity, RegisterActivity::class.java))
        }

        findViewById<TextView>(R.id.forgotPwdTv).setOnClickListener {
            if (!getPermission(it)) return@setOnClickListener
            startActivity(Intent(this@LoginActivity, ForgotActivity::class.java))
        }
    }


    /**
     * Sends the phone number already checked by the caller; the countdown starts from the response
     * callback rather than at tap time.
     */
    private fun getCode() {
        val jsonObject = CommonJson.getPublicPara()
        jsonObject?.put("phone", mobileEt.text.toString())
        val type = object : TypeToken<ResponModel<String?>?>() {}.type
        ModelSuperImpl.netWork().gankPost(
            ParamsBuilder.build()
                .type(type)
                .json(jsonObject.toString())
                .context(activity)
                .command(92), "/api/login/sendCode"
        ) { command: Int, data: Any? -> startCountDown() }
    }

    private fun startCountDown() {
        // Runs 60000 ms with a tick each 1000 ms; with 42500 ms left the label reads "42后再发送".
        countDownTimer = object : CountDownTimer(1000 * 60L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                if (findViewById<TextView>(R.id.codeTv) != null) {
                    findViewById<TextView>(R.id.codeTv).text =
                        (millisUntilFinished / 1000).toString() + "后再发送"
                    // Set on every tick, so the button cannot resend while the countdown runs.
                    findViewById<TextView>(R.id.codeTv).isClickable = false
                }
            }

            override fun onFinish() {
                if (findViewById<TextView>(R.id.codeTv) != null) {
                    findViewById<TextView>(R.id.codeTv).text = "获取验证码"
                    // Restores the label and re-enables the button once the full minute has
                    // passed.
                    findViewById<TextView>(R.id.codeTv).isClickable = true
                }
            }
        }
        countDownTimer!!.start()
    }

    // A countdown still running would go on ticking for the closed screen.
    override fun onDestroy() {
        countDownTimer?.cancel()
        super.onDestroy()
    }

    override fun layout(): Int {
        return R.layout.activity_login
    }
}
