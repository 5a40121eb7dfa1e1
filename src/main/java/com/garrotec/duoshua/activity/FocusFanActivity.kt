/*
 * Shows two fragment tabs, the follow list and the fan list, in a ViewPager bound to a tab strip.
 * The screen opens on the tab whose index comes in the intent's "type" extra.
 */
package com.garrotec.duoshua.activity

import androidx.fragment.app.Fragment
import com.garrotec.duoshua.R
import com.garrotec.duoshua.base.BaseActivity
import com.garrotec.duoshua.base.MyPagerAdapter
import com.garrotec.duoshua.fragment.MineFanFragment
import com.garrotec.duoshua.fragment.MineFocusFragment
import kotlinx.android.synthetic.main.activity_focus_fan.*

class FocusFanActivity : BaseActivity() {
    var mFragmentList= mutableListOf<Fragment>()
    var mTitleList = mutableListOf<String>()
    override fun initView() {
        mTitleList.add("关注")
        mTitleList.add("粉丝")
        mFragmentList.add(MineFocusFragment())
        mFragmentList.add(MineFanFragment())

        // Titles and fragments are added in matching order, so index 0 pairs "关注" with
        // MineFocusFragment and index 1 pairs "粉丝" with MineFanFragment.
        viewPager.adapter = MyPagerAdapter(supportFragmentManager,mFragmentList,mTitleList)
        tablayout.setViewPager(viewPager)

        // A missing extra gives 0, the follow tab, and a value of 1 opens the fan tab.
        val type = intent.getIntExtra("type",0)
        viewPager.currentItem = type
        back.setOnClickListener {
            finish()
        }

    }

    companion object{
        /**
         * Holds the same key string that initView reads the start tab from.
         */
        const val TYPE="type"
    }

    override fun layout(): Int {
        return R.layout.activity_focus_fan
    }
}
