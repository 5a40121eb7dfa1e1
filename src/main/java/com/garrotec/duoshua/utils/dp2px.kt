/*
 * Converts dp to px through dip2px; Java calls dp2pxOf.
 */
package com.garrotec.duoshua.utils

import android.content.Context
import com.moving.kotlin.frame.ext.dip2px

fun Context.dp2px(dp: Int): Int = dip2px(dp.toFloat())

@JvmName("dp2pxOf")
fun dp2px(context: Context, dp: Int): Int = context.dp2px(dp)
