// Stand-in for the kotlin frame's size extensions (com.moving.kotlin.frame.ext), written from this
// app's callers: dp to pixels, as dip2px(context, dp) and context.dip2px(dp).
package com.moving.kotlin.frame.ext

import android.content.Context

fun dip2px(context: Context, dp: Float): Int = context.dip2px(dp)

@JvmName("dip2pxOn")
fun Context.dip2px(dp: Float): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()
