// Stand-in for the Pangle (CSJ) ad SDK's ad manager (com.bytedance.sdk.openadsdk), from the app's calls only.
package com.bytedance.sdk.openadsdk

import android.content.Context

interface TTAdManager {
    fun createAdNative(context: Context): TTAdNative
}
