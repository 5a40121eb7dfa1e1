/*
 * Runs the real-name identity check, with the user cached by CacheUtil as the shared state. submit
 * checks the entered ID number against /api/sign/UserIsAuth, then stops, opens PayActivity, or
 * goes on to paySuccess. paySuccess asks the server to start a face verification and runs it
 * through ZIMFacade with the returned CertifyId. On success it records the name and number, posts
 * UPDATE_USER and closes. updateUI runs on each resume and after the user is fetched again, and
 * locks the form whenever the cached user already has an ID number.
 */
package com.garrotec.duoshua.activity

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.aliyun.aliyunface.api.ZIMCallback
import com.aliyun.aliyunface.api.ZIMFacade
import com.aliyun.aliyunface.api.ZIMFacadeBuilder
import com.aliyun.aliyunface.api.ZIMResponse
import com.google.gson.reflect.TypeToken
import com.garrotec.duoshua.R
import com.garrotec.duoshua.base.BaseActivity
import com.garrotec.duoshua.entity.AliRenZheng
import com.garrotec.duoshua.entity.PayStatusBean
import com.garrotec.duoshua.entity.RenZhengBean
import com.garrotec.duoshua.entity.UserInfo
import com.garrotec.duoshua.eventbus.EventBusConfig
import com.garrotec.duoshua.okhttps.CommonJson
import com.garrotec.duoshua.okhttps.ModelSuperImpl
import com.garrotec.duoshua.okhttps.builder.ParamsBuilder
import com.garrotec.duoshua.okhttps.builder.ResponModel
import com.garrotec.duoshua.utils.ToastUtils
import me.hgj.jetpackmvvm.demo.app.util.CacheUtil
import org.json.JSONObject
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

class RenZhengActivity : BaseActivity() {
    override fun layout(): Int = R.layout.activity_renzheng

    override fun initView() {
        findViewById<TextView>(R.id.title_tv).text = "实名认证"
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.submit).setOnClickListener {
            submit()
        }
    }

    /**
     * Refreshing here makes the form match the cache each time the screen comes back to the front,
     * such as after PayActivity closes.
     */
    override fun onResume() {
        super.onResume()
        updateUI()
    }

    /**
     * Both fields are trimmed, so input of only spaces counts as empty and stops before any
     * request.
     */
    fun submit() {
        var nameStr = findViewById<EditText>(R.id.name).text.toString().trim()
        var cardStr = findViewById<EditText>(R.id.card).text.toString().trim()
        if (nameStr.isEmpty()) {
            ToastUtils.showToast("名字不能为空")
            return
        }
        if (cardStr.isEmpty()) {
            ToastUtils.showToast("身份证号码不能为空")
            return
        }
        val params = CommonJson.getPublicPara()
        params?.put("id_card", cardStr)
        ModelSuperImpl.netWork().gankPost(
            ParamsBuilder.build()
                .type(object : TypeToken<ResponModel<RenZhengBean>>() {}.type)
                .json(params.toString())
                .context(activity).command(991),
            "/api/sign/UserIsAuth"
        ) { code: Int, data: Any? ->
            data as RenZhengBean
            // A value of 1 in id_card_had_auth is checked before is_pay, so a card already
            // verified stops the flow even when payment is recorded.
            if (1 == data.id_card_had_auth) {
                ToastUtils.showToast("该身份证已认证")
                return@gankPost
            }
            // With is_pay equal to 1 the payment screen is skipped and face verification starts at
            // once.
            if (1 == data.is_pay) {
                paySuccess()
            } else {
                val intent = Intent(activity, PayActivity::class.java)
                intent.putExtra("name", nameStr)
                intent.putExtra("card", cardStr)
                startActivity(intent)
            }
        }
    }

    /**
     * Reacts to string events; only UPDATE_USER, which paySuccess posts after a completed check,
     * triggers a new fetch of the user.
     */
    @Subscriber
    fun updateInfo(msg: String) {
        if (msg == EventBusConfig.UPDATE_USER) {
            onUserData()
        }
    }

    private fun onUserData() {
        try {
            val params = CommonJson.getPublicPara()
            ModelSuperImpl.netWork().gankPost(
                ParamsBuilder
                    .build()
                    .type(object : TypeToken<ResponModel<UserInfo>>() {}.type)
                    .json(params.toString())
                    .context(
                        activity
                    )
                    .command(62), "/api/user/getUserInfo"
            ) { code: Int, data: Any? ->
                data as UserInfo
                // The cache is written before updateUI because updateUI reads its state only from
                // CacheUtil.
                CacheUtil.setUser(data)
                updateUI()
            }
        } catch (e: java.lang.Exception) {
        }
    }

    private fun updateUI() {
        // A null cached user, or one whose id_card is null or empty, takes this editable branch;
        // any non-empty id_card locks the form.
        if (CacheUtil.getUser()?.id_card.isNullOrEmpty()) {
            findViewById<TextView>(R.id.submit).visibility = View.VISIBLE
            findViewById<EditText>(R.id.name).isEnabled = true
            findViewById<EditText>(R.id.card).isEnabled = true
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the layout, and the fields
            // are filled from the cache, replacing whatever was typed.
            findViewById<TextView>(R.id.submit).visibility = View.INVISIBLE
            findViewById<EditText>(R.id.name).setText(CacheUtil.getUser()?.full_name)
            findViewById<EditText>(R.id.name).isEnabled = false
            findViewById<EditText>(R.id.card).setText(CacheUtil.getUser()?.id_card)
            findViewById<EditText>(R.id.card).isEnabled = false
        }
    }

    private fun paySuccess() {
        var nameStr = findViewById<EditText>(R.id.name).text.toString().trim()
        var cardStr = findViewById<EditText>(R.id.card).text.toString().trim()
        if (nameStr.isEmpty()) {
            ToastUtils.showToast("名字不能为空")
            return
        }
        if (cardStr.isEmpty()) {
            ToastUtils.showToast("身份证号码不能为空")
            return
        }
        //获取数据
        val metaInfo = ZIMFacade.getMetaInfos(activity)
        val params = CommonJson.getPublicPara()
        params?.put("MetaInfo", metaInfo)
        params?.put("CertName", nameStr)
        params?.put("CertNo", cardStr)
        ModelSuperImpl.netWork().gankPost(
            ParamsBuilder.build()
                .type(object : TypeToken<ResponModel<AliRenZheng>>() {}.type)
                .json(params.toString()).context(activity).command(52),
            "/api/Authentication/InitFaceVerify"
        ) { code: Int, data: Any? ->
            data as AliRenZheng
            // Verification runs against the CertifyId the server issued; the callback then either
            // records the result or reports failure.
            ZIMFacadeBuilder.create(activity).verify(data.CertifyId, true, object : ZIMCallback {
                override fun response(response: ZIMResponse?): Boolean {
                    // Success requires a non-null response whose code is exactly 1000; any other
                    // code, or null, shows a failure toast and nothing is sent.
                    if (response != null && 1000 == response.code) {
                        //验证已成功
                        val publicPara: JSONObject?
                        publicPara = CommonJson.getPublicPara()
                        publicPara?.put("realname", nameStr)
                        publicPara?.put("auth_card_no", cardStr)
                        ModelSuperImpl.netWork().gankPost(
                            ParamsBuilder.build()
                                .type(object : TypeToken<ResponModel<String>>() {}.type)
                                .json(publicPara.toString()).context(activity).command(1001),
                            "/api/sign/idCardAuthNew"
                        ) { _: Int, _: Any? ->
                            updateShengXiao()
                            // UPDATE_USER is posted after updateShengXiao starts and before
                            // finish, so subscribers such as updateInfo fetch the user again with
                            // the new ID number.
                            EventBus.getDefault().post(EventBusConfig.UPDATE_USER)
                            ToastUtils.showToast("认证成功")
                            finish()
                        }
                        return true
                    } else {
                        ToastUtils.showToast("认证失败")
                    }
                    return true
                }
            })
        }

    }

    /**
     * Sends the cached user's phone number to /zodiac/api/member/modifyrealnames without a
     * progress dialog; the callback is empty, so its result does not affect the flow.
     */
    fun updateShengXiao(){
        val params = CommonJson.getPublicPara()
        params?.put("mobile", CacheUtil.getUser()?.phone)
        ModelSuperImpl.netWork().gankPost(
            ParamsBuilder.build()
                .type(object : TypeToken<ResponModel<String>>() {}.type)
                .isShowDialog(false)
                .json(params.toString())
                .context(activity).command(1001),
            "/zodiac/api/member/modifyrealnames"
        ) { _: Int, _: Any? ->

        }
    }

    @Subscriber
    fun payStatus(msg: PayStatusBean) {
        msg.code
    }
}
