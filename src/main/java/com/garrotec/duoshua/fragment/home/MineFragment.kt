/*
 * Shows the user's profile page: a header filled from a cached UserInfo, a drawer of menu entries
 * on the right, and a pager of four child fragments under a tab strip. lazyInit wires these in
 * order. It paints the cached data with updateUI, attaches this fragment as click listener, then
 * requests fresh data through onUserData, whose callback caches the result and repaints. onClick
 * sends each drawer entry to its activity and closes the drawer. The check-in entry first asks the
 * server whether the user is verified. An UPDATE_USER event-bus message triggers the same reload.
 */
package com.garrotec.duoshua.fragment.home

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.flyco.tablayout.SlidingTabLayout
import com.google.gson.reflect.TypeToken
import com.garrotec.duoshua.R
import com.garrotec.duoshua.activity.AddressManagerActivity
import com.garrotec.duoshua.activity.FocusFanActivity
import com.garrotec.duoshua.activity.ManualReviewActivity
import com.garrotec.duoshua.activity.RenZhengActivity
import com.garrotec.duoshua.activity.SettingActivity
import com.garrotec.duoshua.activity.TaskActivity
import com.garrotec.duoshua.activity.UpdateUserActivity
import com.garrotec.duoshua.activity.WatchHistoryActivity
import com.garrotec.duoshua.base.BaseFragment
import com.garrotec.duoshua.base.MyPagerAdapter
import com.garrotec.duoshua.entity.RenZhengBean
import com.garrotec.duoshua.entity.UserInfo
import com.garrotec.duoshua.eventbus.EventBusConfig
import com.garrotec.duoshua.fragment.MyViewDialogFragment
import com.garrotec.duoshua.fragment.home.mine.CollectFragment
import com.garrotec.duoshua.fragment.home.mine.LikeFragment
import com.garrotec.duoshua.fragment.home.mine.PrivateFragment
import com.garrotec.duoshua.fragment.home.mine.ProductFragment
import com.garrotec.duoshua.okhttps.CommonJson
import com.garrotec.duoshua.okhttps.ModelSuperImpl
import com.garrotec.duoshua.okhttps.builder.ParamsBuilder
import com.garrotec.duoshua.okhttps.builder.ResponModel
import com.moving.kotlin.frame.ext.loadImage

import de.hdodenhof.circleimageview.CircleImageView

import java.lang.reflect.Type

import me.hgj.jetpackmvvm.demo.app.util.CacheUtil

import org.json.JSONObject
import org.simple.eventbus.Subscriber

/**
 * Serves as the one click listener for the header and drawer views, so those taps all go through
 * onClick's chain of id checks.
 */
class MineFragment : BaseFragment(), View.OnClickListener {
    /**
     * Pages of the pager. Index i must match mTitleList[i], because MyPagerAdapter receives both
     * lists together.
     */
    var mFragmentList: MutableList<Fragment> = ArrayList()
    var mTitleList: MutableList<String> = ArrayList()
    /**
     * Starts from the cached user, which can be null before any fetch. In that case updateUI draws
     * nothing until onUserData delivers a value.
     */
    var userinfo = CacheUtil.getUser()
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.home_fragment_mine, container, false)
    }

    /**
     * Compares the clicked view's id against each entry in turn. An id with no branch does
     * nothing, and so do the setting, order, wallet, service, learn and shop entries.
     */
    override fun onClick(v: View) {
        // The follow and fan counters both open FocusFanActivity. The "type" extra picks the list:
        // 0 for the follow layout and 1 for the fan layout.
        if (R.id.focusLayout == v.id) {
            startActivity(
                Intent(
                    activity,
                    FocusFanActivity::class.java
                ).putExtra("type", 0)
            )
            // Every navigating branch closes the right-hand drawer after starting the activity, so
            // the drawer is shut when the user returns.
            requireView().findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.END)
        } else if (R.id.fanLayout == v.id) {
            startActivity(
                Intent(
                    activity,
                    FocusFanActivity::class.java
                ).putExtra("type", 1)
            )
            requireView().findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.END)
        } else if (R.id.menu_renzhneg == v.id) {
            startActivity(
                Intent(
                    activity,
                    RenZhengActivity::class.java
                )
            )
            requireView().findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.END)
        } else if (R.id.setting == v.id || R.id.menu_order == v.id || R.id.menu_wallet == v.id) {
            // nothing to do for these entries
        } else if (R.id.menu_daka == v.id) {
            //判断是否实名认证
            val jsonRequest = CommonJson.getPublicPara()
            // The anonymous TypeToken subclass keeps the generic argument, so Gson can parse the
            // body as ResponModel<RenZhengBean>.
            val type: Type =
                object : TypeToken<ResponModel<RenZhengBean?>?>() {}.type
            // Posts the common parameters with command 994 and no loading dialog. In the callback,
            // any is_auth other than 1 (for example 0) shows the verification hint dialog, and
            // is_auth of 1 opens TaskActivity.
            ModelSuperImpl.netWork()
                .gankPost(
                    ParamsBuilder.build()
                        .type(type)
                        .isShowDialog(false)
                        .json(jsonRequest.toString())
                        .context(activity)
                        .command(994),
                    "/api/sign/UserIsAuth"
                ) { _, data ->
                    if ((data as RenZhengBean).is_auth != 1) {
                        //提示未认证
                        MyViewDialogFragment(requireActivity(), MyViewDialogFragment.ACTION_USER_HINT_RENZHENG).show(
                            childFragmentManager,
                            "mdf"
                        )
                    } else {
                        //跳转每日打卡
                        startActivity(
                            Intent(
                                activity,
                                TaskActivity::class.java,
                            )
                        )
                    }
                    // Runs only when the response arrives, so the drawer stays open until then.
                    // A response after the screen was destroyed doesn't get here (see gankPost).
                    requireView().findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.END)
                }
        } else if (R.id.menu_fuwu == v.id || R.id.menu_learn == v.id || R.id.menu_shop == v.id) {
            // nothing to do for these entries
        } else if (R.id.menu_address == v.id) {
            startActivity(
                Intent(
                    activity,
                    AddressManagerActivity::class.java
                )
            )
            requireView().findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.END)
        } else if (R.id.menu_history == v.id) {
            startActivity(
                Intent(
                    activity,
                    WatchHistoryActivity::class.java
                )
            )
            requireView().findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.END)
        } else if (R.id.menu_customer == v.id) {
            startActivity(
                Intent(
                    activity,
                    ManualReviewActivity::class.java
                )
            )
            requireView().findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.END)
        } else if (R.id.menu_set == v.id) {
            startActivity(
                Intent(
                    activity,
                    SettingActivity::class.java
                )
            )
            requireView().findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.END)
        } else if (com.tencent.qcloud.ugckit.R.id.avatar == v.id) {
            startActivity(
                Intent(
                    activity,
                    UpdateUserActivity::class.java
                )
            )
            requireView().findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.END)
        } else if (R.id.nickName == v.id) {
            startActivity(
                Intent(
                    activity,
                    UpdateUserActivity::class.java
                )
            )
            requireView().findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.END)
        } else if (R.id.account == v.id) {
            startActivity(
                Intent(
                    activity,
                    UpdateUserActivity::class.java
                )
            )
            requireView().findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.END)
        } else if (R.id.sign == v.id) {
            startActivity(
                Intent(
                    activity,
                    UpdateUserActivity::class.java
                )
            )
            requireView().findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.END)
        }
    }

    /**
     * Must run after the view exists, because requireView() throws before then. Each view
     * registered here is dispatched by onClick, unless a later setOnClickListener replaces it.
     */
    private fun initListener() {
        requireView().findViewById<LinearLayout>(R.id.focusLayout).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.fanLayout).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.setting).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.menu_renzhneg).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.menu_order).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.menu_wallet).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.menu_daka).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.menu_fuwu).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.menu_learn).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.menu_shop).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.menu_address).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.menu_history).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.menu_customer).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.menu_set).setOnClickListener(this)
        requireView().findViewById<CircleImageView>(R.id.avatar).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.nickName).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.account).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.sign).setOnClickListener(this)
    }


    /**
     * All steps run inside one try block, so any exception, such as a missing view, silently skips
     * the steps after it. For example, a failure in initListener leaves the pager without an
     * adapter.
     */
    override fun lazyInit() {
        try{
            // Drawing the cached user first puts content on screen before the network answer
            // arrives.
            updateUI()
            initListener()
            onUserData()
            // Titles and fragments are appended in matching order. Running this again on the same
            // instance would append a second set of four to each list.
            mTitleList.add("作品")
            mTitleList.add("私密")
            mTitleList.add("喜欢")
            mTitleList.add("收藏")

            mFragmentList.add(ProductFragment())
            mFragmentList.add(PrivateFragment())
            mFragmentList.add(LikeFragment())
            mFragmentList.add(CollectFragment())
            requireView().findViewById<ViewPager>(R.id.viewPager).adapter =
                MyPagerAdapter(childFragmentManager, mFragmentList, mTitleList)
            // Setting the limit to the page count (4) keeps every page alive, so switching tabs
            // does not rebuild them.
            requireView().findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = mFragmentList.size
            // The tab strip takes its titles from the pager's adapter, so this call has to come
            // after the adapter is set.
            requireView().findViewById<SlidingTabLayout>(R.id.tablayout).setViewPager(requireView().findViewById(
                R.id.viewPager))
            requireView().findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(
                object : ViewPager.OnPageChangeListener {

                    // Restyles every tab on each page change: the selected tab gets 16sp bold, the
                    // others 14sp normal. The bound 4 is fixed and must equal the number of
                    // titles.
                    override fun onPageSelected(position: Int) {
                        for (i in 0 until 4) {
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
            // Tab 0 gets the selected style by hand, because the listener only fires on later page
            // changes.
            requireView().findViewById<SlidingTabLayout>(R.id.tablayout).getTitleView(0).textSize = 16f
            requireView().findViewById<SlidingTabLayout>(R.id.tablayout).getTitleView(0).setTypeface(Typeface.DEFAULT_BOLD)
            // Replaces the listener set by initListener, so the settings icon opens the drawer
            // from the END side instead of reaching onClick.
            requireView().findViewById<ImageView>(R.id.setting).setOnClickListener {
                requireView().findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.END)
            }
        }catch (ignored:Exception){}

    }

    /**
     * Fetches the user with command 64. On success the result replaces userinfo and is written to
     * the cache, so a new MineFragment starts from it, and then the header is redrawn. Exceptions
     * thrown while building or sending the request are swallowed.
     */
    private fun onUserData() {
        try{
            val jsonRequest = CommonJson.getPublicPara()
            val type: Type =
                object : TypeToken<ResponModel<UserInfo?>?>() {}.type
            ModelSuperImpl.netWork()
                .gankPost(
                    ParamsBuilder.build()
                        .type(type)
                        .json(jsonRequest.toString())
                        .context(activity)
                        .command(64),
                    "/api/user/getUserInfo"
                ) { _, data ->
                    userinfo = data as UserInfo
                    CacheUtil.setUser(userinfo)
                    updateUI()
                }
        }catch (ignored:Exception){}

    }

    /**
     * Returns early while no user is known. The !! operators below are needed because userinfo is
     * a mutable property that the compiler cannot smart-cast after the null check.
     */
    private fun updateUI() {
        try{
            if (userinfo == null) {
                return
            }
            requireView().findViewById<CircleImageView>(R.id.avatar).loadImage(userinfo!!.avatar)
            requireView().findViewById<TextView>(R.id.nickName).setText(userinfo!!.nickname)
            // The account is shown after a fixed label prefix; an account value of 1001 becomes
            // "账号:1001".
            requireView().findViewById<TextView>(R.id.account).setText("账号:" + userinfo!!.account)
            requireView().findViewById<TextView>(R.id.sign).setText(userinfo!!.phrase)
            // The counts are converted to strings explicitly, because setText with an Int argument
            // would be treated as a string resource id.
            requireView().findViewById<TextView>(R.id.praise_num).setText(userinfo!!.praise_num.toString())
            requireView().findViewById<TextView>(R.id.follow_num).setText(userinfo!!.follow_num.toString())
            requireView().findViewById<TextView>(R.id.fans_num).setText(userinfo!!.fans_num.toString())
        }catch (ignored:Exception){}

    }

    /**
     * Any String posted on the bus reaches this method. Only EventBusConfig.UPDATE_USER reloads
     * the user; other messages are ignored.
     */
    @Subscriber()
    fun updateInfo(msg: String) {
        if (msg == EventBusConfig.UPDATE_USER) {
            onUserData()
        }
    }

}
