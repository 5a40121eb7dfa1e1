/*
 * Forwards info-level messages to Android's Log under the caller's tag.
 */
package com.garrotec.duoshua.utils

import android.util.Log

object LogUtils {

    @JvmStatic
    fun i(tag: String, message: String) {
        Log.i(tag, message)
    }
}
