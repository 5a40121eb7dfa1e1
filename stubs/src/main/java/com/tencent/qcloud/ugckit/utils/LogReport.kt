// Stand-in for Tencent UGCKit's com.tencent.qcloud.ugckit.utils.LogReport, from the app's calls only.
// The maker's report goes to its own analytics service; this one writes the report to android.util.Log.
package com.tencent.qcloud.ugckit.utils

import android.util.Log

class LogReport private constructor() {
    fun reportVodPlaySucc(event: Int) {
        Log.i(TAG, "vod play success, event $event")
    }

    fun reportVodPlayFail(event: Int) {
        Log.w(TAG, "vod play failure, event $event")
    }

    companion object {
        private const val TAG = "LogReport"
        private val instance = LogReport()

        @JvmStatic
        fun getInstance(): LogReport = instance
    }
}
