/*
 * Resets a password in two steps: the code button sends the phone number to /api/login/sendCode,
 * and the submit button checks the form and posts it to /api/User/forget_pwd. The activity closes
 * once that post's callback runs. A 60-second countdown starts only from the send-code callback
 * and keeps the code button unclickable until it ends. The timer is kept in a field so onDestroy
 * can cancel it.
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
import kotlinx.android.synthetic.main.activity_forgot.*

class ForgotActivity : BaseActivity() {
     var countDownTimer:CountDownTimer?=null
    override fun initView() {
        back.setOnClickListener {
            finish()
        }
        codeTv.setOnClickListener {
            val mobile=mobileEt.text.toString()
            if(mobile.isEmpty()){
                ToastUtils.showToast("请输入手机号")
                return@setOnClickListener
            }
            getCode()
        }

        loginBtn.setOnClickListener {
            val mobile=mobileEt.text.toString()
            val code=codeEt.text.toString()
            if(mobile.isEmpty()){
                ToastUtils.showToast("请输入手机号")
                return@setOnClickListener
            }
            if(code.isEmpty()){
                ToastUtils.showToast("请输入验证码")
                return@setOnClickListener
            }

            // Both passwords are trimmed before the comparison, so "abc " and "abc" count as
            // equal, while the phone number and code are sent untrimmed.
            val pwdI=pwdEt.text.toString().trim()
            if(pwdI.isEmpty()){
                ToastUtils.showToast("请输入密码")
                return@setOnClickListener
            }
            val pwdA=pwdAgainEt.text.toString().trim()
            if(pwdA.isEmpty()){
                ToastUtils.showToast("请输入确认密码")
                return@setOnClickListener
            }
            if(pwdI !=pwdA){
                ToastUtils.showToast("俩次输入密码不一致")
                return@setOnClickListener
            }
            val json=CommonJson.getPublicPara()
           json?.run {
               put("phone",mobile)
               put("code",code)
               put("pwd_o",pwdI)
               put("pwd_t",pwdA)
           }
            // The anonymous TypeToken subclass keeps the generic type ResponModel<String>, which
            // Gson needs because type arguments are erased at runtime.
            var type    =  object  :TypeToken<ResponModel<String>>(){}
            // The callback ignores both its command and its result and simply closes the screen.
            ModelSuperImpl.netWork().gankPost(ParamsBuilder.build().type(type.type) .json(json.toString()) .context(this).command(22),"/api/User/forget_pwd"){
                command, result ->
                finish()
            }
        }

    }

    private fun getCode() {
        val mobile=mobileEt.text.toString()

        //向后台请求验证码 请成功后修改为开始倒计时
        val json = CommonJson.getPublicPara()
        json?.put("phone",mobile)


       var type =  object  :TypeToken<ResponModel<String>>(){}
        // The countdown starts only inside this callback, so a request that never calls back
        // leaves the button clickable.
        ModelSuperImpl.netWork().gankPost(ParamsBuilder.build().type(type.type) .json(json.toString()) .context(activity).command(91),"/api/login/sendCode"){
           command, result ->


            startCountDown()

        }


    }

    private fun startCountDown(){
        // The timer runs 60 000 ms in total and ticks every 1 000 ms.
        countDownTimer=object :CountDownTimer(60 * 1000,1000){
            override fun onTick(millisUntilFinished: Long) {
                // Each callback checks codeTv first.
                if (null!=codeTv){
                    // Integer division drops the fraction, so 59 400 ms remaining shows as 59.
                    codeTv.text= "${millisUntilFinished/1000}后再发送"
                    // The button is disabled again on every tick, and onFinish restores both its
                    // label and its clickability.
                    codeTv.isClickable=(false)
                }
            }

            override fun onFinish() {
                if (null!=codeTv){
                    codeTv.text="获取验证码"
                    codeTv.isClickable=(true)
                }
            }
        }
        countDownTimer?.start()
    }

    // A countdown still running would go on ticking for the closed screen.
    override fun onDestroy() {
        countDownTimer?.cancel()
        super.onDestroy()
    }

    override fun layout(): Int {

        return R.layout.activity_forgot
    }


}
