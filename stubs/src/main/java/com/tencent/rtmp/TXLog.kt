// Stand-in for the Tencent LiteAV log com.tencent.rtmp.TXLog, from the app's calls only: writes to android.util.Log.
package com.tencent.rtmp

import android.util.Log

object TXLog {
    @JvmStatic
    fun d(tag: String?, msg: String?) {
        Log.d(tag, msg ?: "")
    }

    @JvmStatic
    fun i(tag: String?, msg: String?) {
        Log.i(tag, msg ?: "")
    }
}
