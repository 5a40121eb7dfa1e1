// Stand-in for the Pangle (CSJ) ad SDK's splash ad (com.bytedance.sdk.openadsdk), from the app's calls only.
package com.bytedance.sdk.openadsdk

import android.view.View

interface TTSplashAd {
    val splashView: View?
    val interactionType: Int
    fun setSplashInteractionListener(listener: AdInteractionListener)
    fun setDownloadListener(listener: TTAppDownloadListener)

    interface AdInteractionListener {
        fun onAdClicked(view: View, type: Int)
        fun onAdShow(view: View, type: Int)
        fun onAdSkip()
        fun onAdTimeOver()
    }
}
