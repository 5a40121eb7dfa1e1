package com.garrotec.duoshua.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.garrotec.duoshua.app.App

object ToastUtils {
    @JvmStatic
    fun showToast(msg: String?) {
        showToast(msg, Toast.LENGTH_SHORT, App.mContext)
    }

    /**
     * Shows the toast on the main thread (posted there when called from another thread).
     */
    @JvmStatic
    fun showToast(msg: String?, duration: Int, context: Context) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, duration).show()
        } else {
            Handler(Looper.getMainLooper()).post { Toast.makeText(context, msg, duration).show() }
        }
    }
}
