/*
 * Opens a player for a list of videos passed in the intent. initView reads the list and the paging
 * extras, then forwards them unchanged in a Bundle to one CommonPlayFragment. That fragment is the
 * only page of a NoTouchViewPager.
 */
package com.garrotec.duoshua.activity

import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter

import com.garrotec.duoshua.R
import com.garrotec.duoshua.base.BaseActivity
import com.garrotec.duoshua.entity.TCVideoInfo
import com.garrotec.duoshua.fragment.home.CommonPlayFragment
import com.garrotec.duoshua.utils.ToastUtils
import com.sharedlibrary.custom.NoTouchViewPager

class VideoDetailsActivity : BaseActivity() {

    /**
     * Intent keys read in initView. Callers must launch the screen with these names.
     */
    companion object {
        const val EXTRA_DATA = "data"
        const val EXTRA_TYPE = "type"
        const val EXTRA_POSITION = "position"
        const val EXTRA_PAGE = "page"
        const val EXTRA_MINE_TYPE = "mine_type"
        const val EXTRA_MINE_UID = "mine_uid"
    }

    var mVideoData = arrayListOf<TCVideoInfo>()
    private var type = 0
    private var extraPosition: Int = 0
    private var page: Int = 0
    private var mine_type: Int = 0
    private var toUid: Int = 0
    override fun initView() {
        // The data extra must be present, because !! throws if the caller left it out.
        mVideoData = intent.getParcelableArrayListExtra(EXTRA_DATA)!!
        type = intent.getIntExtra(EXTRA_TYPE, 0)
        extraPosition = intent.getIntExtra(EXTRA_POSITION, 0)
        // page defaults to 1, while the other int extras default to 0.
        page = intent.getIntExtra(EXTRA_PAGE, 1)
        mine_type = intent.getIntExtra(EXTRA_MINE_TYPE, 0)
        toUid = intent.getIntExtra(EXTRA_MINE_UID, 0)
        // A type of 0, which includes a missing extra, shows a toast and stops setup, so neither
        // the back listener nor the pager is attached.
        if (type == 0) {
            ToastUtils.showToast("数据异常")
            return
        }

        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }

        val fragment = CommonPlayFragment()

        // The Bundle keys repeat the literal values of the EXTRA_ constants, so the fragment reads
        // the same names the caller sent.
        val bundle = Bundle()
        bundle.putInt("type", type)
        bundle.putInt("position", extraPosition)
        bundle.putInt("page", page)
        bundle.putInt("mine_type", mine_type)
        bundle.putInt("mine_uid", toUid)
        bundle.putParcelableArrayList("data", mVideoData)
        fragment.arguments = bundle
        // listFragment holds exactly one page here, so the adapter's count is 1.
        listFragment.add(fragment)

        findViewById<NoTouchViewPager>(R.id.viewPager).adapter = object : FragmentPagerAdapter(this.supportFragmentManager) {
            override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
                super.destroyItem(container, position, item)
            }

            override fun getItem(position: Int): Fragment {
                return listFragment[position]
            }

            override fun getCount(): Int {
                return listFragment.size
            }
        }
    }

    /**
     * Backs the pager adapter: getItem indexes into it and getCount returns its size.
     */
    var listFragment = arrayListOf<Fragment>()

    override fun layout(): Int {
        return R.layout.scroll_play_vedio_main
    }
}
