// Stand-in for PagerBottomTabStrip's PageNavigationView (me.majiajie.pagerbottomtabstrip), written
// from this app's caller (HomeActivity's `tabView`): the bottom tab bar; custom().addItem(..).build()
// lays the tabs out side by side and returns their NavigationController.
package me.majiajie.pagerbottomtabstrip

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout
import me.majiajie.pagerbottomtabstrip.item.BaseTabItem

class PageNavigationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    fun custom(): CustomBuilder = CustomBuilder()

    inner class CustomBuilder internal constructor() {
        private val items = ArrayList<BaseTabItem>()

        fun addItem(item: BaseTabItem): CustomBuilder {
            items.add(item)
            return this
        }

        fun build(): NavigationController {
            removeAllViews()
            orientation = HORIZONTAL
            for (item in items) {
                addView(item, LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
            }
            return NavigationController(ArrayList(items))
        }
    }
}
