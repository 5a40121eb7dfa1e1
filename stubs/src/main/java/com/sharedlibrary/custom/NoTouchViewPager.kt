// Stand-in for sharedlibrary's NoTouchViewPager (com.sharedlibrary.custom), written from this
// app's callers (layouts and VideoDetailsActivity): a ViewPager that ignores swipes; pages change
// only through code.
package com.sharedlibrary.custom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class NoTouchViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = false

    override fun onTouchEvent(ev: MotionEvent): Boolean = false
}
