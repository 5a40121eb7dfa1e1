/*
 * Runs the launch screen. On first launch an agreement dialog must be accepted before any ad
 * loads. After that, a splash ad is shown and the user is sent on to the home or login screen.
 * ZjSplashAd is tried first, after a one-second delay, and the TTAdSdk splash ad is loaded only
 * when that one errors or times out. Leaving the screen comes down to a token check through
 * CacheUtil: a non-empty token opens HomeActivity, otherwise LoginActivity opens, and this
 * activity finishes.
 */
package com.garrotec.duoshua.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.MainThread

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.garrotec.duoshua.R
import com.garrotec.duoshua.activity.home.HomeActivity
import com.garrotec.duoshua.base.BaseActivity
import com.garrotec.duoshua.config.SplashClickEyeManager
import com.garrotec.duoshua.utils.UIUtils
import com.garrotec.duoshua.view.AgreementDialogFragment
import com.sharedlibrary.custom.log.Log
import com.zj.zjsdk.ad.ZjAdError
import com.zj.zjsdk.ad.ZjSplashAd
import com.zj.zjsdk.ad.ZjSplashAdListener

import java.lang.ref.WeakReference

import me.hgj.jetpackmvvm.demo.app.util.CacheUtil

class WellComeActivity : BaseActivity() {

    /**
     * Created in loadCSJ, so it stays null until the ZJ ad has failed or timed out.
     */
    var mTTAdNative: TTAdNative? = null
    private val TAG = "WellComeActivity"

    //开屏广告加载超时时间(ms)
    private val AD_TIME_OUT = 3000
    /**
     * Holds the loaded TT splash ad so that its view and listeners can be attached in
     * onSplashAdLoad.
     */
    private var mSplashAd: TTSplashAd? = null


    /**
     * Passed by value into SplashAdInteractionListener when loadCSJ builds it. Changing this field
     * afterwards does not reach a listener already created.
     */
    private var mIsSplashClickEye = false

    /**
     * Kept as a field so onDestroy can cancel the pending login jump.
     */
    var countDownTimer: CountDownTimer? = null


    override fun layout(): Int {
        return R.layout.activity_wellcome
    }

    override fun initView() {
        Log.d("-----token-----")
        // getIsFirst is true until setIsFirst is called in ok(). Accepting the dialog once skips
        // it on later launches. Cancelling finishes the activity without opening any other screen
        // and leaves the flag unchanged.
        if(CacheUtil.getIsFirst()){
            AgreementDialogFragment(activity).apply {
                setClickListener(object : AgreementDialogFragment.AgreementClickListener {
                    override fun ok() {
                        CacheUtil.setIsFirst()
                        loadAD()
                    }

                    override fun cancel() {
                        finish()
                    }

                })
            }.show(supportFragmentManager,"mdf")
        }else{
            loadAD()
        }

    }

    /**
     * Fallback ad path, reached from the ZJ error, timeout and exception branches. On error,
     * timeout or a missing splash view it calls goToMainActivity. Otherwise the shown ad hands
     * navigation to SplashAdInteractionListener.
     */
    internal fun loadCSJ() {
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(this)
        //创建广告请求参数AdSlot
        val screenWidthDp = UIUtils.getScreenWidthDp(this)
        val screenWidth = UIUtils.getScreenWidthInPx(this)
        val screenHeight = UIUtils.getScreenHeight(this)
        // The express size is given in dp and the image size in px. The height in px is converted
        // here; for example, 1920 px at density 3 gives 640 dp.
        val screenHeightDp = UIUtils.px2dip(this, screenHeight)
        var adslot = AdSlot.Builder()
            .setCodeId("YOUR_CSJ_SPLASH_CODE_ID") //广告位id
            .setExpressViewAcceptedSize(
                screenWidthDp.toFloat(), screenHeightDp.toFloat()
            )
            .setImageAcceptedSize(screenWidth, screenHeight)
            .setAdLoadType(TTAdLoadType.LOAD)
            .build()

        //SplashView的交互监听器
        val listener = SplashAdInteractionListener(
            this@WellComeActivity,
            mIsSplashClickEye,
            findViewById<FrameLayout>(R.id.splash_container)
        )

        //加载广告
        mTTAdNative!!.loadSplashAd(adslot, object : TTAdNative.SplashAdListener {
            @MainThread
            override fun onError(code: Int, message: String) {
                goToMainActivity()
            }

            @MainThread
            override fun onTimeout() {
                goToMainActivity()
            }

            @MainThread
            override fun onSplashAdLoad(ad: TTSplashAd) {
                // If no view is available, goToMainActivity runs, yet the interaction listener
                // below is still attached to the ad.
                mSplashAd = ad
                //获取SplashView
                val view: View? = mSplashAd!!.splashView
                if (view != null && null != findViewById<FrameLayout>(R.id.splash_container)
                ) {
                    findViewById<FrameLayout>(R.id.splash_container).visibility =
                        View.VISIBLE
                    // Cleared first, so the container holds only this splash view, whatever was
                    // put into it earlier.
                    findViewById<FrameLayout>(R.id.splash_container).removeAllViews()
                    //把SplashView 添加到ViewGroup中
                    findViewById<FrameLayout>(R.id.splash_container).addView(view)
                } else {
                    goToMainActivity()
                }

                //设置SplashView的交互监听器
                mSplashAd!!.setSplashInteractionListener(listener)
                // A download listener is registered only for ads whose interaction type is a
                // download.
                if (ad.interactionType == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    ad.setDownloadListener(object : TTAppDownloadListener {
                        var hasShow = false
                        override fun onIdle() {}
                        override fun onDownloadActive(
                            totalBytes: Long,
                            currBytes: Long,
                            fileName: String,
                            appName: String
                        ) {
                            if (!hasShow) {
                                hasShow = true
                            }
                        }

                        override fun onDownloadPaused(
                            totalBytes: Long,
                            currBytes: Long,
                            fileName: String,
                            appName: String
                        ) {
                        }

                        override fun onDownloadFailed(
                            totalBytes: Long,
                            currBytes: Long,
                            fileName: String,
                            appName: String
                        ) {
                        }

                        override fun onDownloadFinished(
                            totalBytes: Long,
                            fileName: String,
                            appName: String
                        ) {
                        }

                        override fun onInstalled(fileName: String, appName: String) {}
                    })
                }
            }
        }, AD_TIME_OUT)


    }

    private fun loadZJ() {
        // 获取FrameLayout，用于展示开屏


        try {
            // The ZJ request starts one second after posting, once the container has been laid
            // out. The ad fetches and renders directly into splash_container.
            findViewById<FrameLayout>(R.id.splash_container).postDelayed({
                ZjSplashAd(this, object :
                    ZjSplashAdListener {
                    // 广告加载成功
                    override fun onZjAdLoaded() {
                        Log.d("onZjAdLoaded")
                    }

                    // 广告加载超时
                    override fun onZjAdLoadTimeOut() {
                        Log.d("onZjAdLoadTimeOut")
                        // Timeout and error both fall back to the TT splash ad rather than going
                        // straight to the next screen.
                        loadCSJ()
                    }

                    // 开屏广告出现
                    override fun onZjAdShow() {
                        Log.d("onZjAdShow")
                    }

                    // 开屏广告点击
                    override fun onZjAdClicked() {
                        Log.d("onZjAdClicked")
                    }

                    // 关闭开屏广告
                    override fun onZjAdDismissed() {
                        Log.d("onZjAdDismissed")
                        // Dismissal and the end of the display time both leave through the same
                        // token check.
                        goToMainActivity()
                    }

                    // 广告显示时长结束
                    override fun onZjAdTickOver() {
                        Log.d("onZjAdTickOver")
                        goToMainActivity()
                    }

                    // 广告加载出错
                    override fun onZjAdError(error: ZjAdError?) {
                        Log.d("onZjAdError" + error)
                        loadCSJ()
                    }

                },
                    "YOUR_ZJ_SPLASH_AD_ID",
                    5
                ).fetchAndShowIn(findViewById<FrameLayout>(R.id.splash_container))
            }, 1000)
        }catch (e:Exception){
            loadCSJ()
        }

    }

    private fun loadAD() {
        loadZJ()
    }


    /**
     * 跳转到主页面
     */
    internal fun goToMainActivity() {

        // Routes by whether a token is cached. With a token, HomeActivity opens at once. With null
        // or "" the login screen opens after a one-second delay.
        val token = CacheUtil.getToken()
        if (token.isNullOrEmpty()) {
            goToLoginDelayed()
        } else {
            startActivity(Intent(activity, HomeActivity::class.java))
            finish()
        }
    }

    private fun goToLoginDelayed() {
        /**
         * 延时1秒后跳转登录页
         */
        countDownTimer = object : CountDownTimer(1000 * 1L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                startActivity(Intent(activity, LoginActivity::class.java))
                finish()
            }
        }.start()
    }

    // A delay still running would open the login screen after this one closed.
    override fun onDestroy() {
        countDownTimer?.cancel()
        super.onDestroy()
    }


    /**
     * Drives navigation once the TT splash ad is on screen. Skip and time-over both lead to the
     * same exit. Clicks and shows are only logged.
     */
    class SplashAdInteractionListener(
        activity: Activity?,
        private val mIsSplashClickEye: Boolean,
        private val mSplashContainer: ViewGroup
    ) :
        TTSplashAd.AdInteractionListener {
        /**
         * Held weakly so that the SDK keeping this listener does not keep a finished activity
         * alive. A cleared reference makes navigation a no-op.
         */
        var mContextRef: WeakReference<Activity> = WeakReference(activity)
        override fun onAdClicked(view: View, type: Int) {
            Log.d("onAdClicked")
        }

        override fun onAdShow(view: View, type: Int) {
            Log.d("onAdShow")
        }

        override fun onAdSkip() {
            Log.d("onAdSkip")
            goToMainActivity(mIsSplashClickEye, mSplashContainer)
        }

        override fun onAdTimeOver() {
            Log.d("onAdTimeOver")
            goToMainActivity(mIsSplashClickEye, mSplashContainer)
        }


        private fun showToast(context: Context?, msg: String) {
            if (context != null && !TextUtils.isEmpty(msg)) {
            }
        }

        private fun goToMainActivity(isSplashClickEye: Boolean, splashContainer: ViewGroup?) {
            //如果Activity已经被关闭了，则直接return
            if (mContextRef.get() == null) {
                return
            }

            //开屏点睛：支持时不跳转，否则清除点睛数据
            val isSupportSplashClickEye = SplashClickEyeManager.getInstance().isSupportSplashClickEye()
            // Three cases. With false, the check is skipped and navigation runs. With true and
            // support present, it returns without leaving the screen. With true and no support,
            // the stored click-eye data is cleared and navigation continues.
            if (isSplashClickEye) {
                if (isSupportSplashClickEye) {
                    return
                } else {
                    SplashClickEyeManager.getInstance().clearSplashStaticData()
                }
            }

            val token = CacheUtil.getToken()
            if (token.isNullOrEmpty()) {
                // Unlike the outer goToMainActivity, the login screen opens here without the
                // one-second delay.
                mContextRef.get()!!.startActivity(Intent(mContextRef.get(), LoginActivity::class.java))
            } else {
                mContextRef.get()!!.startActivity(Intent(mContextRef.get(), HomeActivity::class.java))
            }
            // The ad views are removed from the container before the activity finishes.
            splashContainer?.removeAllViews()
            mContextRef.get()!!.finish()
        }
    }

}
