// Stand-in for the Tencent LiteAV video surface com.tencent.rtmp.ui.TXCloudVideoView, from the app's calls
// only. The stand-in player decodes nothing, so this is a plain FrameLayout.
package com.tencent.rtmp.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class TXCloudVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    fun onPause() {
    }

    fun onResume() {
    }

    fun onDestroy() {
        removeAllViews()
    }
}
