/*
 * Drives one reward-video ad per screen: initView reads the Intent extras, builds the ad with a
 * listener and starts the load, and from then on the listener moves control along. A finished load
 * shows the ad at once, a reward only sets the rewarded flag, and the close reads that flag to
 * choose between posting the report and just finishing. updateData builds the request on
 * CommonJson's public parameters and finishes the screen inside the network callback, whatever
 * result comes back.
 */
package com.garrotec.duoshua.activity

import android.widget.TextView
import com.google.gson.reflect.TypeToken
import com.garrotec.duoshua.R
import com.garrotec.duoshua.base.BaseActivity
import com.garrotec.duoshua.okhttps.CommonJson
import com.garrotec.duoshua.okhttps.ModelSuperImpl
import com.garrotec.duoshua.okhttps.NetWorkListener
import com.garrotec.duoshua.okhttps.builder.ParamsBuilder
import com.garrotec.duoshua.okhttps.builder.ResponModel
import com.garrotec.duoshua.utils.ToastUtils
import com.zj.zjsdk.ad.ZjAdError
import com.zj.zjsdk.ad.ZjRewardVideoAd
import com.zj.zjsdk.ad.ZjRewardVideoAdListener
import me.hgj.jetpackmvvm.demo.app.util.CacheUtil

// Reward-ad screen opened by TaskActivity with the task's id / ab_type / name: shows the reward ad
// and, once it has rewarded, reports the task as TaskActivity.updateData does, then closes.
class CSJADActivity : BaseActivity() {

    /**
     * Task fields taken from the launching Intent; a missing extra leaves 0 or an empty name, and
     * all three go into the report.
     */
    var paramsid: Int = 0
    var paramsab_type: Int = 0
    var paramsname: String = ""
    var zjRewardVideoAd: ZjRewardVideoAd? = null
    /**
     * Becomes true only in onZjAdReward; onZjAdClose reads it to decide whether to report.
     */
    private var rewarded = false

    override fun layout(): Int {
        return R.layout.v_csjad_activity
    }

    override fun initView() {
        paramsid = intent.getIntExtra("id", 0)
        paramsab_type = intent.getIntExtra("ab_type", 0)
        paramsname = intent.getStringExtra("name") ?: ""
        findViewById<TextView>(R.id.ad_hint_tv).text = "广告加载中..."
        // The listener reaches the ad through this field, which is assigned here before loadAd is
        // called on the next statement.
        zjRewardVideoAd = ZjRewardVideoAd(this, "YOUR_ZJ_REWARD_AD_ID", object : ZjRewardVideoAdListener {
            override fun onZjAdLoaded() {
                // Shown as soon as it has loaded, with no user action in between.
                zjRewardVideoAd?.showAD()
            }

            override fun onZjAdReward() {
                rewarded = true
            }

            override fun onZjAdClose() {
                // The task counts only when the ad has rewarded; closing early reports nothing.
                if (rewarded) {
                    updateData()
                } else {
                    finish()
                }
            }

            override fun onZjAdError(error: ZjAdError?) {
                ToastUtils.showToast("广告加载失败")
                // A failed load closes the screen without sending any report.
                finish()
            }
        })
        zjRewardVideoAd?.loadAd()
    }

    private fun updateData() {
        var params = CommonJson.getPublicPara()
        params?.put("id", paramsid)
        params?.put("ab_type", paramsab_type)
        params?.put("name", paramsname)
        // mobile is null when CacheUtil has no cached user.
        params?.put("mobile", CacheUtil.getUser()?.phone)
        // tablead repeats the task id.
        params?.put("tablead", paramsid)
        params?.put("type", 1)
        ModelSuperImpl.netWork()
            .gankPost(ParamsBuilder.build<ResponModel<String>>()
                .type(object : TypeToken<ResponModel<String>>() {
                }.type)
                .json(params.toString())
                .context(getActivity())
                .command(9995),
                "/zodiac/api/task/taskreceive",
                object : NetWorkListener {
                    override fun onNetCallBack(command: Int, result: Any?) {
                        // Closes the screen on any answer; the result itself is not read.
                        finish()
                    }
                })
    }
}
