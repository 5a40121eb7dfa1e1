// Stand-in for PagerBottomTabStrip's OnTabItemSelectedListener
// (me.majiajie.pagerbottomtabstrip.listener), written from this app's caller (HomeActivity):
// told when another tab is selected, and when the selected tab is tapped again.
package me.majiajie.pagerbottomtabstrip.listener

interface OnTabItemSelectedListener {

    fun onSelected(index: Int, old: Int)

    fun onRepeat(index: Int)
}
