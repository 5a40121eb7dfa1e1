package com.garrotec.duoshua.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

// A container whose top padding is the status bar height: empty, it is exactly as tall as the
// status bar; as a screen root it keeps its children below the bar.
class StatusBarHeightView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        setPadding(paddingLeft, getStatusBarHeight(), paddingRight, paddingBottom)
    }

    private fun getStatusBarHeight(): Int {
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
    }
}
