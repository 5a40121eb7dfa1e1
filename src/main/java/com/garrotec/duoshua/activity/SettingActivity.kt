/*
 * Builds the settings screen: it shows the app version, clears the cache on tap, opens the phone
 * and password change screens, and asks before logging out. The quit button shows a
 * DialogPopwindow held in dialogPopwindow, whose buttons call onClickListener to either dismiss it
 * or reset the stored login and open LoginActivity.
 */
package com.garrotec.duoshua.activity

import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.garrotec.duoshua.R
import com.garrotec.duoshua.app.App
import com.garrotec.duoshua.base.BaseActivity
import com.garrotec.duoshua.utils.AppCacheUtils
import com.garrotec.duoshua.utils.CommonUtils
import com.garrotec.duoshua.view.DialogPopwindow
import com.garrotec.duoshua.view.StatusBarHeightView
import me.hgj.jetpackmvvm.demo.app.util.CacheUtil

class SettingActivity  : BaseActivity(){
    override fun layout(): Int {
      return R.layout.activity_setting
    }

    /**
     * Holds the latest logout dialog so onClickListener can dismiss it; it is null until the quit
     * button is first tapped.
     */
    var dialogPopwindow: DialogPopwindow? = null

    override fun initView() {
        findViewById<TextView>(R.id.title_tv).text = "设置"
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }

        findViewById<TextView>(R.id.versionTv).text = "版本号：" + CommonUtils.getLocalVersionName(getActivity())
        findViewById<TextView>(R.id.cacheTv).setOnClickListener {
            // The cache is cleared first and the size is read after, so the label shows what
            // remains; if reading fails, the stack trace is printed and the label keeps its old
            // text.
            AppCacheUtils.clearAllCache(this)
            try {
                findViewById<TextView>(R.id.cacheTv).text =
                    AppCacheUtils.getTotalCacheSize(this)
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
        findViewById<Button>(R.id.quitBtn).setOnClickListener {
            // Each tap builds a new dialog and replaces the previous reference.
            dialogPopwindow = DialogPopwindow(getActivity(), onClickListener, "是否退出登录", "取消", "确定")
            dialogPopwindow!!.showAtLocation(findViewById<StatusBarHeightView>(R.id.rootLv), Gravity.CENTER, 0, 0)
        }

        findViewById<TextView>(R.id.updateMobileTv).setOnClickListener {
            startActivity(Intent(getActivity(),UpdatePhoneActivity::class.java))
        }
        findViewById<TextView>(R.id.updatePassTv).setOnClickListener {
            startActivity(Intent(getActivity(),UpdatePwdActivity::class.java))
        }

    }
    /**
     * This is set when the activity is constructed, so it already exists when the quit button
     * hands it to DialogPopwindow. It tells the dialog's buttons apart by view id.
     */
    var onClickListener = View.OnClickListener { view ->
        when (view.id) {
            R.id.cancel_tv -> dialogPopwindow?.dismiss()
            R.id.sure_tv -> {
                dialogPopwindow?.dismiss()
                App.removeActivity()
                CacheUtil.setUser(null)
                CacheUtil.setToken("")
                CacheUtil.setIsLogin(false)
                startActivity(Intent(getActivity(),LoginActivity::class.java))
            }
        }
    }
}
