// Stand-in for PagerBottomTabStrip's BaseTabItem (me.majiajie.pagerbottomtabstrip.item), written
// from this app's callers (OnlyTextTab, OnlyIconItemView): one tab of the bottom bar, a view the
// NavigationController checks and unchecks.
package me.majiajie.pagerbottomtabstrip.item

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.FrameLayout

abstract class BaseTabItem(context: Context) : FrameLayout(context) {

    abstract fun setChecked(checked: Boolean)

    abstract fun setMessageNumber(number: Int)

    abstract fun setHasMessage(hasMessage: Boolean)

    abstract fun setTitle(title: String)

    abstract fun setDefaultDrawable(drawable: Drawable)

    abstract fun setSelectedDrawable(drawable: Drawable)

    abstract fun getTitle(): String
}
