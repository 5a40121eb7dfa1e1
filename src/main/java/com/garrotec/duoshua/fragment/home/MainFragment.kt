/*
 * Hosts three swipeable home pages under a sliding tab strip and restyles the header whenever the
 * selected page changes. lazyInit fills two parallel lists, builds the pager adapter from them,
 * opens on page index 1 and registers a page listener. That listener toggles between two header
 * looks: transparent bars with white titles for page 1, and opaque bars with a top margin for the
 * others. Each page change also posts MAIN_VIDEO_PALY_SWITCH_STATUS on the default EventBus, false
 * for page 1 and true otherwise. The two String subscribers answer other components with the same
 * flag, based on whichever page is current.
 */
package com.garrotec.duoshua.fragment.home

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.garrotec.duoshua.R
import com.garrotec.duoshua.base.BaseFragment
import com.garrotec.duoshua.base.MyPagerAdapter
import com.garrotec.duoshua.eventbus.EventBusConfig
import com.garrotec.duoshua.eventbus.EventBusMessage
import com.garrotec.duoshua.fragment.home.main.DiscoverFragment
import com.garrotec.duoshua.fragment.home.main.FocusFragment
import com.garrotec.duoshua.fragment.home.main.RecommendFragment
import com.garrotec.duoshua.view.StatusBarHeightView
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

class MainFragment : BaseFragment() {
    /**
     * Pages are kept in the same order as mTitleList; the adapter and the fixed 0..2 loop in
     * onPageSelected both rely on there being exactly three entries.
     */
    var mFragmentList: MutableList<Fragment> = ArrayList()
    var mTitleList: MutableList<String> = ArrayList()

    override fun lazyInit() {
        mTitleList.add("关注")
        mTitleList.add("推荐")
        mTitleList.add("发现")
        mFragmentList.add(FocusFragment())
        mFragmentList.add(RecommendFragment())
        mFragmentList.add(DiscoverFragment())
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = MyPagerAdapter(childFragmentManager, mFragmentList, mTitleList)
        // With the limit equal to the page count (3), ViewPager keeps every page attached instead
        // of destroying pages that scroll off screen.
        requireView().findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = mFragmentList.size
        // The adapter has to be set before this call, because SlidingTabLayout builds its title
        // views from the pager's adapter.
        requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).setViewPager(requireView().findViewById(R.id.viewPager))
        requireView().findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Page 1 lets its content run under the header: no margin, fully transparent
                // status-bar and tab backgrounds, the divider hidden, and all three titles turned
                // white.
                if (1 == position) {
                    val layoutParams = requireView().findViewById<ViewPager>(R.id.viewPager).layoutParams as ViewGroup.MarginLayoutParams
                    layoutParams.setMargins(0, 0, 0, 0)
                    // mutate() gives this view its own drawable state, so changing alpha does not
                    // change other views that share the same background drawable.
                    requireView().findViewById<StatusBarHeightView>(R.id.barHeightView).background.mutate().alpha = 0
                    requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).background.mutate().alpha = 0
                    requireView().findViewById<View>(R.id.viewLine).visibility = View.INVISIBLE
                    requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).getTitleView(0).setTextColor(resources.getColor(R.color.white))
                    requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).getTitleView(1).setTextColor(resources.getColor(R.color.white))
                    requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).getTitleView(2).setTextColor(resources.getColor(R.color.white))
                    EventBus.getDefault().post(EventBusMessage(EventBusConfig.MAIN_VIDEO_PALY_SWITCH_STATUS, false))
                } else {
                    val layoutParams = requireView().findViewById<ViewPager>(R.id.viewPager).layoutParams as ViewGroup.MarginLayoutParams
                    // The pager is pushed down by the status-bar view's measured height so that
                    // content starts below the now-opaque header.
                    layoutParams.setMargins(0, requireView().findViewById<StatusBarHeightView>(R.id.barHeightView).height, 0, 0)
                    requireView().findViewById<StatusBarHeightView>(R.id.barHeightView).background.mutate().alpha = 255
                    requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).background.mutate().alpha = 255
                    requireView().findViewById<View>(R.id.viewLine).visibility = View.VISIBLE
                    requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).getTitleView(position).setTextColor(resources.getColor(R.color.c_000000))
                    EventBus.getDefault().post(EventBusMessage(EventBusConfig.MAIN_VIDEO_PALY_SWITCH_STATUS, true))
                }
                // Whatever the branch, the selected title is shown at 20sp bold and the others at
                // 16sp regular; for example, selecting 2 enlarges title 2 and shrinks titles 0 and
                // 1.
                for (i in 0..2) {
                    if (i == position) {
                        requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).getTitleView(i).setTextSize(20f)
                        requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).getTitleView(i).setTypeface(Typeface.DEFAULT_BOLD)
                    } else {
                        requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).getTitleView(i).setTextSize(16f)
                        requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).getTitleView(i).setTypeface(Typeface.DEFAULT)
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).getTitleView(0).setTextSize(20f)
        requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).getTitleView(0).setTypeface(Typeface.DEFAULT_BOLD)
        // These steps set up the page-1 look directly when the pager opens on index 1, matching
        // the first branch of onPageSelected.
        val layoutParams = requireView().findViewById<ViewPager>(R.id.viewPager).layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.setMargins(0, 0, 0, 0)
        requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        requireView().findViewById<StatusBarHeightView>(R.id.barHeightView).background.mutate().alpha = 0
        requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).background.mutate().alpha = 0
        requireView().findViewById<View>(R.id.viewLine).visibility = View.INVISIBLE
    }

    /**
     * On the update request the flag is re-sent only while page 1 is showing (as false); on other
     * pages nothing is posted. requireView() throws if the event arrives while the fragment has no
     * view.
     */
    @Subscriber
    fun switchUpdate(msg: String) {
        if (msg == EventBusConfig.MAIN_VIDEO_PALY_SWITCH_STATUS_UPDATE) {
            if (requireView().findViewById<ViewPager>(R.id.viewPager).currentItem == 1) {
                EventBus.getDefault().post(EventBusMessage(EventBusConfig.MAIN_VIDEO_PALY_SWITCH_STATUS, false))
            }
        }
    }

    /**
     * Always answers the request: on page 1 with MAIN_VIDEO_PALY_SWITCH_STATUS_ASK_HOME set to
     * false, and on any other page with MAIN_VIDEO_PALY_SWITCH_STATUS set to true.
     */
    @Subscriber
    fun switchAsk(msg: String) {
        if (msg == EventBusConfig.MAIN_VIDEO_PALY_SWITCH_STATUS_ASK) {
            if (requireView().findViewById<ViewPager>(R.id.viewPager).currentItem == 1) {
                EventBus.getDefault().post(EventBusMessage(EventBusConfig.MAIN_VIDEO_PALY_SWITCH_STATUS_ASK_HOME, false))
            } else {
                EventBus.getDefault().post(EventBusMessage(EventBusConfig.MAIN_VIDEO_PALY_SWITCH_STATUS, true))
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.home_fragment_main, container, false)
    }

}
