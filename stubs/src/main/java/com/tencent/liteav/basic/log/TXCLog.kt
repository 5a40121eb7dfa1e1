// Stand-in for the Tencent LiteAV internal log com.tencent.liteav.basic.log.TXCLog, from the app's calls only:
// writes to android.util.Log.
package com.tencent.liteav.basic.log

import android.util.Log

object TXCLog {
    @JvmStatic
    fun d(tag: String?, msg: String?) {
        Log.d(tag, msg ?: "")
    }

    @JvmStatic
    fun i(tag: String?, msg: String?) {
        Log.i(tag, msg ?: "")
    }
}
