// Stand-in for XUpdate's UpdateUtils (com.xuexiang.xupdate), written from this app's caller
// (CustomUpdateParser): the installed app's version code.
package com.xuexiang.xupdate.utils

import android.content.Context

object UpdateUtils {
    @JvmStatic
    fun getVersionCode(context: Context): Int {
        @Suppress("DEPRECATION")
        return context.packageManager.getPackageInfo(context.packageName, 0).versionCode
    }
}
