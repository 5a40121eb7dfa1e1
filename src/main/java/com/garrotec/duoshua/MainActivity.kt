/*
 * Sets up the entry screen with a translucent status bar and dark status-bar text, and a button
 * that opens the home screen. As a NetWorkListener it also receives network callbacks, which it
 * logs and acknowledges with a toast.
 */
package com.garrotec.duoshua

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.garrotec.duoshua.activity.home.HomeActivity
import com.garrotec.duoshua.okhttps.NetWorkListener
import com.garrotec.duoshua.utils.ToastUtils
import com.garrotec.duoshua.view.StatusBarUtil
import kotlinx.android.synthetic.main.activity_main.*
import java.util.HashMap

class MainActivity : FragmentActivity(), NetWorkListener{

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Passing false lets the content draw under the translucent status bar set on the next
        // line.
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        // A false return means dark status-bar text could not be applied on this device, so the
        // fallback below is used.
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            //如果不支持设置深色风格 为了兼容总不能让状态栏白白的看不清, 于是设置一个状态栏颜色为半透明,
            //这样半透明+白=灰, 状态栏的文字能看得清
            StatusBarUtil.setStatusBarColor(this, 0x55000000)
        }
        test.setOnClickListener {
            val paramsMap = HashMap<String,String>()
            paramsMap["phone"] = "13800000000"
            paramsMap["password"] = "PASSWORD_PLACEHOLDER"
            // This activity is not finished, so back from the home screen returns here.
            startActivity(Intent(this,HomeActivity::class.java))
        }
    }
    override fun onNetCallBack(command: Int, result: Any?) {
        // The command number goes into the log tag; a null result is logged as the text "null".
        Log.i("---111111----"+command,result.toString())
        ToastUtils.showToast("11111", Toast.LENGTH_LONG, this)
    }
}
