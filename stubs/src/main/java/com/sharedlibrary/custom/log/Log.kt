// Stand-in for sharedlibrary's Log (com.sharedlibrary.custom.log), written from this app's callers:
// d/i/e forwarded to android.util.Log (one-argument forms under the tag "Log").
package com.sharedlibrary.custom.log

object Log {
    private const val TAG = "Log"

    @JvmStatic
    fun d(msg: String?) {
        android.util.Log.d(TAG, msg.toString())
    }

    @JvmStatic
    fun i(msg: String?) {
        android.util.Log.i(TAG, msg.toString())
    }

    @JvmStatic
    fun e(tag: String?, msg: String?) {
        android.util.Log.e(tag, msg.toString())
    }
}
