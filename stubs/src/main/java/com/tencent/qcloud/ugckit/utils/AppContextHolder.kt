// Part of the stand-in for Tencent UGCKit (com.tencent.qcloud.ugckit.utils): finds the running
// Application for the UGCKit utilities that the app calls without passing a Context.
package com.tencent.qcloud.ugckit.utils

import android.content.Context

internal object AppContextHolder {
    fun get(): Context? = try {
        Class.forName("android.app.ActivityThread")
            .getMethod("currentApplication")
            .invoke(null) as Context?
    } catch (e: Exception) {
        null
    }
}
