/*
 * Lets the user pay by WeChat or Alipay and then runs a face-based identity check using the name
 * and card number passed in the intent. On start it requests the user's status, and if the server
 * reports the user as paid, submit goes straight to verification. Otherwise submit fetches payment
 * parameters from the endpoint matching payType and passes them to that payment SDK. The Alipay
 * result comes back through mHandler from a worker thread, while a PayStatusBean EventBus event
 * with code 0 triggers the same paySuccess path.
 */
package com.garrotec.duoshua.activity

import android.os.Handler
import android.os.Message
import android.view.View
import com.alipay.sdk.app.PayTask
import com.aliyun.aliyunface.api.ZIMCallback
import com.aliyun.aliyunface.api.ZIMFacade
import com.aliyun.aliyunface.api.ZIMFacadeBuilder
import com.aliyun.aliyunface.api.ZIMResponse
import com.google.gson.reflect.TypeToken
import com.garrotec.duoshua.R
import com.garrotec.duoshua.base.BaseActivity
import com.garrotec.duoshua.entity.AliRenZheng
import com.garrotec.duoshua.entity.PayReqBean
import com.garrotec.duoshua.entity.PayStatusBean
import com.garrotec.duoshua.entity.RenZhengBean
import com.garrotec.duoshua.eventbus.EventBusConfig
import com.garrotec.duoshua.okhttps.CommonJson
import com.garrotec.duoshua.okhttps.ModelSuperImpl
import com.garrotec.duoshua.okhttps.builder.ParamsBuilder
import com.garrotec.duoshua.okhttps.builder.ResponModel
import com.garrotec.duoshua.utils.PayResult
import com.garrotec.duoshua.utils.ToastUtils
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.android.synthetic.main.activity_pay.*
import me.hgj.jetpackmvvm.demo.app.util.CacheUtil
import org.json.JSONObject
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

class PayActivity : BaseActivity() {

    /**
     * Set as Message.what on the Alipay result message posted in goAli.
     */
    private val SDK_PAY_FLAG = 1
    private val SDK_AUTH_FLAG = 2
    /**
     * 1 selects WeChat and 2 selects Alipay; the two row click listeners set it and getPayInfo
     * reads it, so WeChat is used unless the Alipay row is tapped.
     */
    var payType = 1
    /**
     * Filled from intent extras in layout() and null if an extra is absent; sent as
     * CertName/CertNo and later as realname/auth_card_no.
     */
    var name: String? = null
    var card: String? = null

    /**
     * Built with the no-argument Handler constructor while the activity is being created, so
     * handleMessage runs on that thread and can show toasts for results sent from goAli's worker
     * thread.
     */
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // msg.obj is the map returned by PayTask.payV2; PayResult wraps it so its resultStatus
            // can be read.
            val payResult = PayResult(msg.obj as Map<String?, String?>)

            val resultStatus = payResult.resultStatus
            // 判断resultStatus 为9000则代表支付成功
            if (resultStatus == "9000") {
                ToastUtils.showToast("支付成功")
                // A successful Alipay payment continues into face verification, the same step the
                // PayStatusBean event triggers.
                paySuccess()
            } else {
                ToastUtils.showToast("支付失败")
            }
        }
    }

    /**
     * Stays 0 until the status request in initView returns bean.is_pay; a submit tap before that
     * response always starts a payment.
     */
    private var isPay = 0

    /**
     * Besides returning the layout id, this captures the name and card extras that paySuccess
     * sends later.
     */
    override fun layout(): Int {
        name = intent.getStringExtra("name")
        card = intent.getStringExtra("card")
        return R.layout.activity_pay
    }

    /**
     * Both branches send only the public parameters; the WeChat response is cast to PayReqBean for
     * goWx, and the Alipay response is turned into a string with toString and passed to goAli.
     */
    private fun getPayInfo() {
        if (payType == 1) {
            ModelSuperImpl.netWork().gankPost(ParamsBuilder.build<PayReqBean>()
                    .type(object : TypeToken<ResponModel<PayReqBean>>() {}.type)
                    .json(CommonJson.getPublicPara().toString())
                    .context(activity)
                    .command(102), "/api/Wechatpay/wechatPay") { tag, bean ->
                goWx(bean as PayReqBean)
            }
        } else {
            ModelSuperImpl.netWork().gankPost(ParamsBuilder.build<PayReqBean>()
                    .type(object : TypeToken<ResponModel<String>>() {}.type)
                    .json(CommonJson.getPublicPara().toString())
                    .context(activity)
                    .command(101), "/api/Alipay/alipay") { tag, bean ->
                goAli(bean.toString())
            }
        }
    }

    private fun goAli(msg: String) {
        // payV2 blocks while the Alipay flow runs, so it is called on a new thread rather than the
        // main thread.
        val payRunnable = Runnable {
            val alipay = PayTask(activity)
            val result: Map<String, String> = alipay.payV2(msg, true)

            // Wrapping the result map in a Message for mHandler moves result handling back onto
            // the handler's thread.
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            mHandler.sendMessage(msg)
        }

        val payThread = Thread(payRunnable)
        payThread.start()
    }

    /**
     * Copies each signed field from the server response into a PayReq and hands it to WeChat; no
     * result comes back through this method.
     */
    private fun goWx(payReqBean: PayReqBean?) {
        val api = WXAPIFactory.createWXAPI(activity, payReqBean?.appid)
        val req = PayReq()
        req.appId = payReqBean?.appid
        req.partnerId = payReqBean?.partnerid
        req.prepayId = payReqBean?.prepayid
        req.nonceStr = payReqBean?.noncestr
        req.timeStamp = payReqBean?.timestamp
        req.packageValue = payReqBean?.packageStr
        req.sign = payReqBean?.sign
        api.sendReq(req)
    }

    override fun initView() {
        title_tv.text = "支付"
        back.setOnClickListener { finish() }
        submit.setOnClickListener {
            // A server-side is_pay of 1 skips payment and goes straight to identity verification.
            if (isPay == 1) {
                paySuccess()
            } else {
                getPayInfo()
            }
        }
        // The two rows only toggle the check marks and payType; nothing is sent until submit is
        // tapped.
        aliLayout.setOnClickListener {
            ali_select.visibility = View.VISIBLE
            wx_select.visibility = View.GONE
            payType = 2
        }
        wxLayout.setOnClickListener {
            ali_select.visibility = View.GONE
            wx_select.visibility = View.VISIBLE
            payType = 1
        }
        //用户状态
        ModelSuperImpl.netWork().gankPost(ParamsBuilder.build<RenZhengBean>()
                .type(object : TypeToken<ResponModel<RenZhengBean>>() {}.type)
                .json(CommonJson.getPublicPara().toString())
                .context(activity)
                .command(997), "/api/sign/UserIsAuth") { tag, bean ->
            bean as RenZhengBean
            // titleView stays hidden until this response arrives, then shows the returned money
            // value.
            isPay = bean.is_pay
            titleView.visibility = View.VISIBLE
            titleView.text = bean.money.toString()
        }
    }


    /**
     * Runs in two server steps: InitFaceVerify, sent with the device meta info, name and card,
     * returns a CertifyId; the face SDK verifies against it, and on success idCardAuthNew records
     * the identity.
     */
    private fun paySuccess() {
        val datas = ZIMFacade.getMetaInfos(activity)
        val param = CommonJson.getPublicPara()
        param?.put("MetaInfo", datas)
        param?.put("CertName", name)
        param?.put("CertNo", card)
        ModelSuperImpl.netWork().gankPost(ParamsBuilder.build<AliRenZheng>()
                .type(object : TypeToken<ResponModel<AliRenZheng>>() {}.type)
                .json(param.toString())
                .context(activity)
                .command(51), "/api/Authentication/InitFaceVerify") { tag, bean ->
            bean as AliRenZheng
            ZIMFacadeBuilder.create(activity).verify(bean.CertifyId/* 认证任务id */, true /* 是否展示结果页 */, object : ZIMCallback {
                override fun response(response: ZIMResponse?): Boolean {
                    // Only code 1000 counts as success; a null response or any other code closes
                    // the screen with a failure toast.
                    if (response != null && 1000 == response?.code) {
                        //认证成功
                        val param = CommonJson.getPublicPara()
                        // A new public parameter object is built here, so the CertName/MetaInfo
                        // fields from the first request are not resent.
                        param?.put("realname", name)
                        param?.put("auth_card_no", card)
                        ModelSuperImpl.netWork().gankPost(ParamsBuilder.build<String>()
                                .type(object : TypeToken<ResponModel<String>>() {}.type)
                                .json(param.toString())
                                .context(activity)
                                .command(1003), "/api/sign/idCardAuthNew") { tag, bean ->
                            updateShengXiao()
                            // The event is posted once idCardAuthNew answers, without waiting for
                            // the updateShengXiao request, which runs asynchronously.
                            EventBus.getDefault().post(EventBusConfig.UPDATE_USER)
                            ToastUtils.showToast("认证成功")
                            finish()
                        }
                    } else {
                        finish()
                        ToastUtils.showToast("认证失败")
                    }
                    return true
                }
            });
        }

    }

    /**
     * Sends the cached user's phone to the zodiac endpoint without a progress dialog and ignores
     * the reply; if no user is cached, the mobile value is null.
     */
    private fun updateShengXiao() {
        val param = CommonJson.getPublicPara()
        param?.put("mobile", CacheUtil.getUser()?.phone)
        ModelSuperImpl.netWork().gankPost(ParamsBuilder.build<String>()
                .type(object : TypeToken<ResponModel<String>>() {}.type)
                .isShowDialog(false)
                .json(param.toString())
                .context(activity)
                .command(1001), "/zodiac/api/member/modifyrealnames") { tag, bean -> }
    }

    /**
     * A PayStatusBean with code 0 starts verification; any other code is ignored without a
     * message.
     */
    @Subscriber
    fun payStatus(msg: PayStatusBean) {
        if (msg.code == 0) {
            paySuccess()
        }
    }
}
