/*
 * Shows one user's profile for the uid passed in the launching intent. initView builds three tab
 * pages that all receive that uid, links a tab strip to the pager, and then asks the server for
 * the profile. When the reply arrives it is stored in userinfo, and updateUI copies its fields
 * into the header views. Tapping the follow label sends a follow request, moves is_follow along a
 * fixed cycle and redraws the header. That request does nothing until the profile reply has filled
 * userinfo.
 */
package com.garrotec.duoshua.activity

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.flyco.tablayout.SlidingTabLayout
import com.google.gson.reflect.TypeToken
import com.garrotec.duoshua.R
import com.garrotec.duoshua.base.BaseActivity
import com.garrotec.duoshua.base.MyPagerAdapter
import com.garrotec.duoshua.entity.UserInfo
import com.garrotec.duoshua.fragment.home.mine.CollectFragment
import com.garrotec.duoshua.fragment.home.mine.LikeFragment
import com.garrotec.duoshua.fragment.home.mine.ProductFragment
import com.garrotec.duoshua.okhttps.CommonJson
import com.garrotec.duoshua.okhttps.ModelSuperImpl
import com.garrotec.duoshua.okhttps.builder.ParamsBuilder
import com.garrotec.duoshua.okhttps.builder.ResponModel
import com.moving.kotlin.frame.ext.loadImage

import de.hdodenhof.circleimageview.CircleImageView

import java.lang.reflect.Type

import me.hgj.jetpackmvvm.demo.app.util.CacheUtil

class UserInfoActivity : BaseActivity(), View.OnClickListener {

    /**
     * Id of the profile owner, read from the intent. A value of 0 means no id was supplied, and
     * the screen closes.
     */
    var uid: Int = 0
    /**
     * Null until the getUserInfo reply arrives. updateUI and followUser both return early while it
     * is null.
     */
    var userinfo: UserInfo? = null
    /**
     * Kept in step with mTitleList: the pager adapter pairs mFragmentList[i] with mTitleList[i],
     * so both need the same order and length.
     */
    var mFragmentList: MutableList<Fragment> = mutableListOf()
    var mTitleList: MutableList<String> = mutableListOf()

    override fun initView() {
        uid = intent.getIntExtra("uid", 0)
        // Returning here skips every later step, so no pager, listeners or request are set up for
        // a missing uid.
        if (uid == 0) {
            finish()
            return
        }

        initListener()

        mTitleList.add("作品")
        mTitleList.add("喜欢")
        mTitleList.add("收藏")

        // A single Bundle serves as the arguments of all three fragments, so each page reads the
        // same uid.
        val bundle = Bundle()
        bundle.putInt("uid", uid)

        val fragment1 = ProductFragment()
        fragment1.arguments = bundle
        mFragmentList.add(fragment1)

        val fragment2 = LikeFragment()
        fragment2.arguments = bundle
        mFragmentList.add(fragment2)

        val fragment3 = CollectFragment()
        fragment3.arguments = bundle

        mFragmentList.add(fragment3)

        findViewById<ViewPager>(R.id.viewPager).adapter = MyPagerAdapter(supportFragmentManager, mFragmentList, mTitleList);
        // Setting the limit to the page count (3) keeps every page alive, so switching tabs does
        // not rebuild them.
        findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = mFragmentList.size
        findViewById<SlidingTabLayout>(R.id.tablayout).setViewPager(findViewById<ViewPager>(R.id.viewPager))

        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(position: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // The range 0..2 assumes exactly three tab title views. Adding a page to
                // mFragmentList means widening this range too.
                for (index in 0..2) {
                    // The selected tab gets 16f bold and the others 14f regular. For example,
                    // selecting position 1 bolds tab 1 and resets tabs 0 and 2.
                    if (index == position) {
                        findViewById<SlidingTabLayout>(R.id.tablayout).getTitleView(index).textSize = 16f
                        findViewById<SlidingTabLayout>(R.id.tablayout).getTitleView(index).typeface = Typeface.DEFAULT_BOLD
                    } else {
                        findViewById<SlidingTabLayout>(R.id.tablayout).getTitleView(index).textSize = 14f
                        findViewById<SlidingTabLayout>(R.id.tablayout).getTitleView(index).typeface = Typeface.DEFAULT
                    }
                }
            }
        })

        // onPageSelected is not called for the page shown at start, so tab 0 is styled as selected
        // here by hand.
        findViewById<SlidingTabLayout>(R.id.tablayout).getTitleView(0).textSize = 16f
        findViewById<SlidingTabLayout>(R.id.tablayout).getTitleView(0).typeface = Typeface.DEFAULT_BOLD

        onUserData()
    }

    private fun updateUI() {
        try {
            // Returns before touching any view when the profile has not loaded yet.
            val userInfo = userinfo ?: return
            findViewById<CircleImageView>(R.id.avatar).loadImage(userInfo.avatar)
            findViewById<TextView>(R.id.nickName).text = userInfo.nickname
            findViewById<TextView>(R.id.account).text = "账号:" + userInfo.account
            findViewById<TextView>(R.id.sign).text = userInfo.phrase
            findViewById<TextView>(R.id.praise_num).text = userInfo.praise_num.toString()
            findViewById<TextView>(R.id.follow_num).text = userInfo.follow_num.toString()
            findViewById<TextView>(R.id.fans_num).text = userInfo.fans_num.toString()

            // Each is_follow value from 0 to 3 maps to one label. Any other value leaves the label
            // text unchanged.
            if (userInfo.is_follow == 0) {
                findViewById<TextView>(R.id.isFollow).text = "未关注"
            } else if (1 == userInfo.is_follow) {
                findViewById<TextView>(R.id.isFollow).text = "互关"
            } else if (2 == userInfo.is_follow) {
                findViewById<TextView>(R.id.isFollow).text = "已关注"
            } else if (3 == userInfo.is_follow) {
                findViewById<TextView>(R.id.isFollow).text = "回关"
            }
        } catch (e: Exception) {
        }
    }

    private fun followUser() {
        // The tap is ignored unless CacheUtil has a signed-in user and the profile has loaded.
        if (CacheUtil.getUser() == null || userinfo == null) {
            return
        }
        var publicPara = CommonJson.getPublicPara()
        // toid is the profile being followed, and uid is the signed-in user making the request.
        publicPara?.put("toid", uid)
        publicPara?.put("uid", CacheUtil.getUser()!!.uid)
        val type: Type = object : TypeToken<ResponModel<String>>() {}.type
        // On reply, is_follow is changed locally rather than fetched again: 0 becomes 2 and 2
        // becomes 0, 1 becomes 3 and 3 becomes 1. Two successful taps therefore return to the
        // starting value.
        ModelSuperImpl.netWork()
            .gankPost(ParamsBuilder.build().type(type).json(publicPara.toString()).context(activity).command(27),
                "/api/video/createvideofollow") { _, _ ->
                if (userinfo != null && userinfo!!.is_follow == 0) {
                    userinfo!!.is_follow = 2
                } else if (userinfo != null && userinfo!!.is_follow == 1) {
                    userinfo!!.is_follow = 3
                } else if (userinfo != null && userinfo!!.is_follow == 2) {
                    userinfo!!.is_follow = 0
                } else if (userinfo != null && userinfo!!.is_follow == 3) {
                    userinfo!!.is_follow = 1
                }
                // Redraws the header so the label matches the new is_follow.
                updateUI()

            }
    }

    private fun onUserData() {
        var publicPara = CommonJson.getPublicPara()
        publicPara?.put("uid", uid)
        val type: Type = object : TypeToken<ResponModel<UserInfo>>() {}.type
        // The reply body is cast straight to UserInfo, matching the ResponModel<UserInfo> type
        // passed in the params.
        ModelSuperImpl.netWork()
            .gankPost(ParamsBuilder.build().type(type).json(publicPara.toString()).context(activity).command(66),
                "/api/user/getUserInfo") { _, jsonBean ->
                userinfo = jsonBean as UserInfo
                updateUI()

            }
    }

    override fun layout(): Int {
        return R.layout.activity_userinfo
    }

    /**
     * One handler serves the two views registered in initListener, told apart by view id.
     */
    override fun onClick(v: View) {
        if (R.id.back == v.id) {
            finish()
        } else if (R.id.isFollow == v.id) {
            followUser()
        }
    }

    fun initListener() {
        findViewById<ImageView>(R.id.back).setOnClickListener(this)
        findViewById<TextView>(R.id.isFollow).setOnClickListener(this)
    }


}
