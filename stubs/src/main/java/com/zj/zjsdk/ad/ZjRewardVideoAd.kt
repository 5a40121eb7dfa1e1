// Stand-in for the ZJ ad SDK's reward video ad com.zj.zjsdk.ad.ZjRewardVideoAd, written from the app's
// calls only. There is no ad to serve: loadAd reports onZjAdError on the main thread, unless a test calls
// ZjRewardVideoAd.setAdAvailable(true) (the same switch as ZjSplashAd's). Then loadAd reports onZjAdLoaded,
// and showAD covers the screen with the "video" for VIDEO_TIME_MS; when it ends it rewards (onZjAdReward)
// and closes (onZjAdClose). Its close button before the end closes without a reward.
package com.zj.zjsdk.ad

import android.app.Activity
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

class ZjRewardVideoAd(
    private val activity: Activity,
    private val posId: String,
    private val listener: ZjRewardVideoAdListener
) {
    private val handler = Handler(Looper.getMainLooper())
    private var loaded = false
    private var shown = false
    private var closed = false
    private var adView: ViewGroup? = null
    private val videoEnd = Runnable {
        listener.onZjAdReward()
        close()
    }

    fun loadAd() {
        if (!ZjAdSwitch.adAvailable) {
            handler.post { listener.onZjAdError(ZjAdError(ZjAdSwitch.NO_AD, "no ad available for $posId")) }
            return
        }
        handler.post {
            loaded = true
            listener.onZjAdLoaded()
        }
    }

    /** Shows the loaded ad; does nothing before loadAd has reported onZjAdLoaded, or a second time. */
    fun showAD() {
        if (!loaded || shown) return
        shown = true
        val root = FrameLayout(activity)
        root.setBackgroundColor(Color.BLACK)
        root.isClickable = true
        val label = TextView(activity)
        label.text = "AD"
        label.setTextColor(Color.WHITE)
        root.addView(label, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        val closeButton = TextView(activity)
        closeButton.text = "close"
        closeButton.setTextColor(Color.WHITE)
        closeButton.setOnClickListener { close() }
        root.addView(closeButton, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        activity.findViewById<ViewGroup>(android.R.id.content)
            ?.addView(root, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        adView = root
        handler.postDelayed(videoEnd, VIDEO_TIME_MS)
    }

    private fun close() {
        if (closed) return
        closed = true
        handler.removeCallbacks(videoEnd)
        (adView?.parent as ViewGroup?)?.removeView(adView)
        adView = null
        listener.onZjAdClose()
    }

    companion object {
        private const val VIDEO_TIME_MS = 5000L

        /** Test hook: whether the ZJ stand-in (reward video and splash) finds an ad. Off by default. */
        @JvmStatic
        fun setAdAvailable(available: Boolean) {
            ZjAdSwitch.adAvailable = available
        }
    }
}
