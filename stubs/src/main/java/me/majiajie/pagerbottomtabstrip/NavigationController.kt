// Stand-in for PagerBottomTabStrip's NavigationController (me.majiajie.pagerbottomtabstrip),
// written from this app's caller (HomeActivity): keeps which tab is selected, follows and drives
// a ViewPager, and tells the OnTabItemSelectedListeners.
package me.majiajie.pagerbottomtabstrip

import androidx.viewpager.widget.ViewPager
import me.majiajie.pagerbottomtabstrip.item.BaseTabItem
import me.majiajie.pagerbottomtabstrip.listener.OnTabItemSelectedListener

/**
 * Keeps one checked tab in step with an optional ViewPager in both directions. A tap on the
 * selected tab fires onRepeat, and a change to another tab fires onSelected, but the first
 * selection in init fires nothing.
 */
class NavigationController internal constructor(private val items: List<BaseTabItem>) {
    private val listeners = ArrayList<OnTabItemSelectedListener>()
    private var viewPager: ViewPager? = null
    private var selected = -1

    init {
        items.forEachIndexed { index, item -> item.setOnClickListener { onItemClick(index) } }
        if (items.isNotEmpty()) select(0)
    }

    fun setupWithViewPager(viewPager: ViewPager) {
        this.viewPager = viewPager
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                select(position)
            }
        })
        select(viewPager.currentItem)
    }

    fun addTabItemSelectedListener(listener: OnTabItemSelectedListener) {
        listeners.add(listener)
    }

    private fun onItemClick(index: Int) {
        if (index == selected) {
            for (listener in ArrayList(listeners)) listener.onRepeat(index)
            return
        }
        viewPager?.currentItem = index
        select(index)
    }

    private fun select(index: Int) {
        if (index == selected || index !in items.indices) return
        val old = selected
        selected = index
        items.forEachIndexed { i, item -> item.setChecked(i == index) }
        if (old >= 0) for (listener in ArrayList(listeners)) listener.onSelected(index, old)
    }
}
