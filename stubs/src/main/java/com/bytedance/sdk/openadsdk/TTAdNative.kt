// Stand-in for the Pangle (CSJ) ad SDK's ad loader (com.bytedance.sdk.openadsdk), from the app's calls only.
package com.bytedance.sdk.openadsdk

interface TTAdNative {
    /** Loads a splash ad; the answer comes on the main thread. */
    fun loadSplashAd(adSlot: AdSlot, listener: SplashAdListener, timeout: Int)

    interface SplashAdListener {
        fun onError(code: Int, message: String)
        fun onTimeout()
        fun onSplashAdLoad(ad: TTSplashAd)
    }
}
