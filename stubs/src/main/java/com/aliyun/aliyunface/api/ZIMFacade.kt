// Stand-in for the Aliyun face-verification SDK's ZIMFacade (com.aliyun.aliyunface.api), written from
// the app's calls only. It verifies no face: every verify answers "not verified" on the main thread,
// unless a test calls ZIMFacade.setAnswer(true).
package com.aliyun.aliyunface.api

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

class ZIMFacade internal constructor(context: Context?) {
    private val handler = Handler(Looper.getMainLooper())

    /** Runs the verification of task [certifyId] and gives the answer to [callback]. */
    fun verify(certifyId: String?, showResult: Boolean, callback: ZIMCallback?) {
        val response = when {
            certifyId.isNullOrEmpty() -> ZIMResponse(CODE_BAD_TASK)
            verifiedAnswer -> ZIMResponse(CODE_VERIFIED)
            else -> ZIMResponse(CODE_NOT_VERIFIED)
        }
        handler.post { callback?.response(response) }
    }

    companion object {
        /** The code the app reads as a passed verification. */
        const val CODE_VERIFIED = 1000
        const val CODE_NOT_VERIFIED = 1001
        const val CODE_BAD_TASK = 1002

        @Volatile
        private var verifiedAnswer = false

        /** Test hook: the answer every later verify gives. Not verified by default. */
        @JvmStatic
        fun setAnswer(verified: Boolean) {
            verifiedAnswer = verified
        }

        /** The device facts the server side needs to open a verification task, as JSON text. */
        @JvmStatic
        fun getMetaInfos(context: Context?): String {
            val meta = JSONObject()
            meta.put("platform", "android")
            meta.put("osVersion", Build.VERSION.RELEASE ?: "")
            meta.put("sdkInt", Build.VERSION.SDK_INT)
            meta.put("deviceModel", Build.MODEL ?: "")
            meta.put("deviceBrand", Build.BRAND ?: "")
            meta.put("appName", context?.packageName ?: "")
            return meta.toString()
        }
    }
}
