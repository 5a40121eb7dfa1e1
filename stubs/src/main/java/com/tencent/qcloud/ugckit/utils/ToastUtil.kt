// Stand-in for Tencent UGCKit's com.tencent.qcloud.ugckit.utils.ToastUtil, from the app's calls only:
// shows a short Toast with the running application's context, on the main thread.
package com.tencent.qcloud.ugckit.utils

import android.os.Handler
import android.os.Looper
import android.widget.Toast

object ToastUtil {
    @JvmStatic
    fun toastShortMessage(message: String?) {
        val context = AppContextHolder.get() ?: return
        val show = Runnable { Toast.makeText(context, message ?: "", Toast.LENGTH_SHORT).show() }
        if (Looper.myLooper() == Looper.getMainLooper()) show.run() else Handler(Looper.getMainLooper()).post(show)
    }
}
