/*
 * Screen size from the context's display metrics, in pixels or dp.
 */
package com.garrotec.duoshua.utils

import android.content.Context

object UIUtils {

    fun getScreenWidthInPx(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    fun getScreenWidthDp(context: Context): Int = px2dip(context, getScreenWidthInPx(context))

    fun px2dip(context: Context, px: Int): Int {
        // Rounds to nearest: 1080 px at density 3.0 is 360.0 + 0.5, truncated to 360.
        return (px / context.resources.displayMetrics.density + 0.5f).toInt()
    }
}
