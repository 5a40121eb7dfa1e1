// Stand-in for the ZJ ad SDK's splash ad com.zj.zjsdk.ad.ZjSplashAd, written from the app's calls only.
// There is no ad to serve: fetchAndShowIn reports onZjAdError on the main thread, unless a test calls
// ZjSplashAd.setAdAvailable(true) (shared with ZjRewardVideoAd), after which the ad loads, shows in the
// container and ticks over.
package com.zj.zjsdk.ad

import android.app.Activity
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

class ZjSplashAd(
    private val activity: Activity,
    private val listener: ZjSplashAdListener,
    private val posId: String,
    fetchDelay: Int
) {
    private val handler = Handler(Looper.getMainLooper())
    private var finished = false
    private val tickOver = Runnable {
        if (!finished) {
            finished = true
            listener.onZjAdTickOver()
        }
    }

    /** Loads the ad and, when there is one, shows it inside [container]. */
    fun fetchAndShowIn(container: ViewGroup) {
        if (!ZjAdSwitch.adAvailable) {
            handler.post { listener.onZjAdError(ZjAdError(ZjAdSwitch.NO_AD, "no ad available for $posId")) }
            return
        }
        handler.post {
            listener.onZjAdLoaded()
            val root = FrameLayout(activity)
            root.setBackgroundColor(Color.DKGRAY)
            val label = TextView(activity)
            label.text = "AD"
            label.setTextColor(Color.WHITE)
            root.addView(label, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            val skip = TextView(activity)
            skip.text = "skip"
            skip.setTextColor(Color.WHITE)
            skip.setOnClickListener {
                if (!finished) {
                    finished = true
                    handler.removeCallbacks(tickOver)
                    listener.onZjAdDismissed()
                }
            }
            root.addView(skip, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
            root.setOnClickListener { listener.onZjAdClicked() }
            container.removeAllViews()
            container.addView(root, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            listener.onZjAdShow()
            handler.postDelayed(tickOver, SHOW_TIME_MS)
        }
    }

    companion object {
        private const val SHOW_TIME_MS = 5000L

        /** Test hook: whether the ZJ stand-in (splash and reward video) finds an ad. Off by default. */
        @JvmStatic
        fun setAdAvailable(available: Boolean) {
            ZjAdSwitch.adAvailable = available
        }
    }
}
