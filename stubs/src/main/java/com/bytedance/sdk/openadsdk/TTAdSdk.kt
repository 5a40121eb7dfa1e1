// Stand-in for the Pangle (CSJ) ad SDK entry point com.bytedance.sdk.openadsdk.TTAdSdk, written from
// the app's calls only. There is no ad to serve: every load reports an error through its callback,
// unless a test calls TTAdSdk.setAdAvailable(true), after which a splash ad loads and shows.
package com.bytedance.sdk.openadsdk

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

object TTAdSdk {
    @Volatile
    private var adAvailable = false

    /** Test hook: whether the loads of this stand-in find an ad. Off by default. */
    @JvmStatic
    fun setAdAvailable(available: Boolean) {
        adAvailable = available
    }

    @JvmStatic
    fun getAdManager(): TTAdManager = object : TTAdManager {
        override fun createAdNative(context: Context): TTAdNative = StubAdNative(context)
    }

    private class StubAdNative(private val context: Context) : TTAdNative {
        private val handler = Handler(Looper.getMainLooper())

        override fun loadSplashAd(adSlot: AdSlot, listener: TTAdNative.SplashAdListener, timeout: Int) {
            if (!adAvailable) {
                handler.post { listener.onError(NO_AD, "no ad available for code id " + adSlot.codeId) }
                return
            }
            val ad = StubSplashAd(context)
            handler.post { listener.onSplashAdLoad(ad) }
        }
    }

    /** A splash ad that shows for SHOW_TIME_MS once it is on screen and its listener is set. */
    private class StubSplashAd(context: Context) : TTSplashAd {
        private val handler = Handler(Looper.getMainLooper())
        private var listener: TTSplashAd.AdInteractionListener? = null
        private var started = false
        private var finished = false
        private val timeOver = Runnable { finish(false) }

        override val splashView: View
        override val interactionType: Int = INTERACTION_TYPE_NONE

        init {
            val root = FrameLayout(context)
            root.setBackgroundColor(Color.DKGRAY)
            val label = TextView(context)
            label.text = "AD"
            label.setTextColor(Color.WHITE)
            root.addView(label, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            val skip = TextView(context)
            skip.text = "skip"
            skip.setTextColor(Color.WHITE)
            skip.setOnClickListener { finish(true) }
            root.addView(skip, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
            root.setOnClickListener { listener?.onAdClicked(root, interactionType) }
            root.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    start()
                }

                override fun onViewDetachedFromWindow(v: View) {
                    handler.removeCallbacks(timeOver)
                }
            })
            splashView = root
        }

        override fun setSplashInteractionListener(listener: TTSplashAd.AdInteractionListener) {
            this.listener = listener
            if (splashView.isAttachedToWindow) start()
        }

        override fun setDownloadListener(listener: TTAppDownloadListener) {
            // This ad never starts an app download, so the listener gets no calls.
        }

        private fun start() {
            if (started || finished || listener == null) return
            started = true
            handler.post {
                listener?.onAdShow(splashView, interactionType)
                handler.postDelayed(timeOver, SHOW_TIME_MS)
            }
        }

        private fun finish(skipped: Boolean) {
            if (finished) return
            finished = true
            handler.removeCallbacks(timeOver)
            if (skipped) listener?.onAdSkip() else listener?.onAdTimeOver()
        }
    }

    private const val NO_AD = 1
    private const val INTERACTION_TYPE_NONE = 0
    private const val SHOW_TIME_MS = 5000L
}
