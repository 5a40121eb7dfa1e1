/*
 * Builds a five-tab pager in which every page is a SameCityItemFragment, told apart only by its
 * "type" argument, plus a city label that opens a selection screen. lazyInit fills the titles and
 * pages in matching order, hands them to MyPagerAdapter, binds the SlidingTabLayout to the pager
 * and restyles the tab titles as pages change.
 */
package com.garrotec.duoshua.fragment.home

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.flyco.tablayout.SlidingTabLayout
import com.garrotec.duoshua.R
import com.garrotec.duoshua.activity.AddressSelectActivity
import com.garrotec.duoshua.base.BaseFragment
import com.garrotec.duoshua.base.MyPagerAdapter
import com.garrotec.duoshua.fragment.SameCityItemFragment

class SameCityFragment: BaseFragment() {
    var mFragmentList: MutableList<Fragment> = ArrayList()
    var mTitleList: MutableList<String> = ArrayList()


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
            return inflater.inflate(R.layout.home_fragment_samecity, container, false)
    }

    /**
     * Titles and pages are appended side by side, so title i labels page i. Tab order assigns
     * types 1 to 5, so the fourth title, 游戏, gets type 4.
     */
    override fun lazyInit() {
        mTitleList.add("热门")
        mTitleList.add("才艺")
        mTitleList.add("探索")
        mTitleList.add("游戏")
        mTitleList.add("K歌")

        // Each page gets its own Bundle. The "type" value is the only thing that distinguishes the
        // five pages.
        var hotFragment = SameCityItemFragment()
        val bundle = Bundle()
        bundle.putInt("type", 1)
        hotFragment.arguments = bundle
        mFragmentList.add(hotFragment)

        var talent = SameCityItemFragment()
        val bundle1 = Bundle()
        bundle1.putInt("type", 2)
        talent.arguments = bundle1
        mFragmentList.add(talent)

        var explore = SameCityItemFragment()
        val bundle2 = Bundle()
        bundle2.putInt("type", 3)
        explore.arguments = bundle2
        mFragmentList.add(explore)

        var game = SameCityItemFragment()
        val bundle3 = Bundle()
        bundle3.putInt("type", 4)
        game.arguments = bundle3
        mFragmentList.add(game)

        var karaoke = SameCityItemFragment()
        val bundle4 = Bundle()
        bundle4.putInt("type", 5)
        karaoke.arguments = bundle4
        mFragmentList.add(karaoke)

        requireView().findViewById<ViewPager>(R.id.viewPager).adapter =
            MyPagerAdapter(childFragmentManager, mFragmentList, mTitleList)
        // A limit equal to the page count keeps all five pages alive, so tab switches do not
        // recreate them.
        requireView().findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = mFragmentList.size
        // Has to follow setting the adapter, because the tab strip reads its titles from it.
        requireView().findViewById<SlidingTabLayout>(R.id.tablayout).setViewPager(requireView().findViewById(
            R.id.viewPager))
        requireView().findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(
            object : ViewPager.OnPageChangeListener {

                override fun onPageSelected(position: Int) {
                    // The loop is bounded by the title count, so it still covers every tab if one
                    // is added. The selected title becomes 16sp bold and the others 14sp normal.
                    for (i in 0 until mTitleList.size) {
                        if (i == position) {
                            // 字体加粗
                            requireView().findViewById<SlidingTabLayout>(R.id.tablayout).getTitleView(i).textSize = 16f
                            requireView().findViewById<SlidingTabLayout>(R.id.tablayout).getTitleView(i).setTypeface(
                                Typeface.DEFAULT_BOLD)
                        } else {
                            requireView().findViewById<SlidingTabLayout>(R.id.tablayout).getTitleView(i).textSize = 14f // 设置未选中状态下的字体大小为 14sp
                            requireView().findViewById<SlidingTabLayout>(R.id.tablayout).getTitleView(i).setTypeface(
                                Typeface.DEFAULT)
                        }
                    }
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {

                }

                override fun onPageScrollStateChanged(state: Int) {}
            })

        // Only opens AddressSelectActivity. No result is read back, and nothing in this fragment
        // updates the label afterwards.
        requireView().findViewById<TextView>(R.id.cityTextview).setOnClickListener {
            startActivity(
                Intent(
                    activity,
                    AddressSelectActivity::class.java
                )
            )
        }

    }

}
