// Stand-in for Tencent UGCKit's com.tencent.qcloud.ugckit.module.upload.impl.TVCUtils, from the app's calls
// only: doRead gives this device's id, made once (random UUID) and kept in SharedPreferences.
package com.tencent.qcloud.ugckit.module.upload.impl

import android.content.Context
import java.util.UUID

object TVCUtils {
    private const val PREFS = "ugckit_device"
    private const val KEY_ID = "device_id"

    @JvmStatic
    @Synchronized
    fun doRead(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val kept = prefs.getString(KEY_ID, null)
        if (!kept.isNullOrEmpty()) return kept
        val id = UUID.randomUUID().toString()
        prefs.edit().putString(KEY_ID, id).commit()
        return id
    }
}
