/*
 * Shows two lists for followed content: a horizontal row of suggested users and a paged two-column
 * grid of videos from followed accounts. lazyInit sets up the LoadSir wrapper, both adapters and
 * the refresh and load-more listeners, then starts both requests. Each network callback changes
 * mVideoData or mVideoPeopleData and then calls notifyDataSetChanged on the adapter built over
 * that list. The page counter is shared by refresh, load-more, reload and onLoadData, and each
 * request sends the value it has when the call is made. followUser marks a suggestion as followed
 * once the server answers, and posts UPDATE_USER.
 */
package com.garrotec.duoshua.fragment.home.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.reflect.TypeToken
import com.kingja.loadsir.callback.Callback
import com.kingja.loadsir.core.LoadSir
import com.garrotec.duoshua.R
import com.garrotec.duoshua.app.showEmpty
import com.garrotec.duoshua.base.BaseFragment
import com.garrotec.duoshua.entity.FocusMayLikeInfo
import com.garrotec.duoshua.entity.TCVideoInfo
import com.garrotec.duoshua.eventbus.EventBusConfig
import com.garrotec.duoshua.okhttps.CommonJson
import com.garrotec.duoshua.okhttps.ModelSuperImpl
import com.garrotec.duoshua.okhttps.builder.ParamsBuilder
import com.garrotec.duoshua.okhttps.builder.ResponModel
import com.garrotec.duoshua.utils.CommonUtils
import com.garrotec.duoshua.utils.GridItemDecoration
import com.garrotec.duoshua.utils.dp2px
import com.moving.kotlin.frame.ext.dip2px
import com.moving.kotlin.frame.ext.loadImage
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import de.hdodenhof.circleimageview.CircleImageView
import me.hgj.jetpackmvvm.demo.app.util.CacheUtil
import org.simple.eventbus.EventBus

class FocusFragment : BaseFragment() {

    private var mVideoAdapter: CommonAdapter<TCVideoInfo>? = null
    private var mVideoPeopleAdapter: CommonAdapter<FocusMayLikeInfo>? = null

    /**
     * Accumulated video pages in display order; a clicked grid position is passed along with this
     * whole list to the details screen, so positions index into it.
     */
    var mVideoData = ArrayList<TCVideoInfo>()
    /**
     * 1-based page number sent with each video request: set to 1 by refresh and reload, raised by
     * one on load-more.
     */
    var page = 1

    private var mVideoPeopleData = ArrayList<FocusMayLikeInfo>()

    override fun lazyInit() {
        // Reload sets page back to 1 and requests only the video list; the suggested users are not
        // requested again.
        loadService = LoadSir.getDefault().register(requireView().findViewById<LinearLayout>(R.id.focusLayout),
                Callback.OnReloadListener {
                    page = 1
                    onLoadData()
                })

        val recommendRecyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerViewRecommend)
        recommendRecyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)

        mVideoPeopleAdapter = object : CommonAdapter<FocusMayLikeInfo>(activity, R.layout.item_main_focus_recommend_layout, mVideoPeopleData) {
            override fun convert(holder: ViewHolder, item: FocusMayLikeInfo, position: Int) {
                val imageView = holder.getView<CircleImageView>(R.id.avatar)
                imageView.loadImage(item.avatar)
                holder.setText(R.id.userName, item.nickname)
                // Only an is_follow of exactly 1 hides the add button; any other value shows it.
                if (1 == item.is_follow) {
                    holder.setVisible(R.id.add, false)
                } else {
                    holder.setVisible(R.id.add, true)
                }

                // The bound position is passed so followUser reads the uid and sets the flag on
                // mVideoPeopleData at that index.
                holder.setOnClickListener(R.id.add) {
                    followUser(position)
                }

                holder.setOnClickListener(R.id.avatar) {
                    CommonUtils.startUserInfoActivity(requireContext(), item.uid)
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerViewRecommend).adapter = mVideoPeopleAdapter

        requireView().findViewById<RecyclerView>(R.id.recyclerViewFocus).layoutManager = GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false)
        // Example: on a 1080 px wide screen where dp2px(24) gives 72, the width is (1080 - 72) *
        // 0.5 = 504 and the height is 504 * 1.3 = 655.2.
        var itemWidth: Double?
        var itemHeight: Double?
        run {
            // Two columns: half of the screen width minus the side margins
            itemWidth = context?.let {
                val size = it.dp2px(24)
                context?.resources?.displayMetrics?.widthPixels?.minus(size)?.times(0.5)
            }
            itemHeight = itemWidth?.times(1.3)
        }

        mVideoAdapter = object : CommonAdapter<TCVideoInfo>(activity, R.layout.item_main_focus_person_layout, mVideoData) {
            override fun convert(holder: ViewHolder, item: TCVideoInfo, position: Int) {
                val cardView = holder.getView<CardView>(R.id.rootView)
                cardView.layoutParams.let {
                    // toInt truncates, so a height of 655.2 becomes 655 px.
                    it.width = itemWidth?.toInt()!!
                    it.height = itemHeight?.toInt()!!
                    cardView.layoutParams = it
                }

                holder.getView<ImageView>(R.id.videoImage).loadImage(item.cover_img)
                holder.getView<CircleImageView>(R.id.avatar).loadImage(item.avatar)
                holder.setText(R.id.userName, item.nickname)

                cardView.setOnClickListener { CommonUtils.startVideoDetailsActivity(requireContext(), position, mVideoData, 1) }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerViewFocus).adapter = mVideoAdapter
        getContext()?.let {
            // Adds 8dp spacing between the grid cells.
            val dividerItemDecoration = GridItemDecoration(it.dip2px(8f).toInt())
            requireView().findViewById<RecyclerView>(R.id.recyclerViewFocus).addItemDecoration(dividerItemDecoration)
        }
        // The list is cleared and the grid notified before the request, so old items disappear at
        // once; load-more is enabled again because an empty page turns it off.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            page = 1
            mVideoData.clear()
            mVideoAdapter?.notifyDataSetChanged()
            it.setEnableLoadMore(true)
            onLoadData()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            // The page number is raised before the request, so the next page is the one asked for.
            page++
            onLoadData()
        }

        // Both requests start together, and nothing orders their callbacks relative to each other.
        onLoadUserListData()
        onLoadData()
    }

    /**
     * 关注接口
     */
    fun followUser(position: Int) {
        // With no cached user, nothing is sent and the click does nothing.
        if (CacheUtil.getUser() != null) {
            val para = CommonJson.getPublicPara()
            para?.put("toid", mVideoPeopleData[position].uid)
            para?.put("uid", CacheUtil.getUser()!!.uid)
            ModelSuperImpl.netWork().gankPost(ParamsBuilder.build().type(object : TypeToken<ResponModel<String>>() {}.type)
                    .json(para.toString()).context(context)
                    .command(31), "/api/video/createvideofollow")
            { _, _ ->
                mVideoPeopleData[position].is_follow = 1
                mVideoPeopleAdapter?.notifyDataSetChanged()
                // Tells other EventBus subscribers that the user's data has changed.
                EventBus.getDefault().post(EventBusConfig.UPDATE_USER)
            }
        }
    }

    private fun onLoadUserListData() {
        val para = CommonJson.getPublicPara()
        ModelSuperImpl.netWork().gankPost(ParamsBuilder.build().type(object : TypeToken<ResponModel<List<FocusMayLikeInfo?>?>>() {}.type)
                .json(para.toString()).context(activity)
                .command(999), "/api/follow/MayLikePeople")
        { _, result ->
            val list = result as List<FocusMayLikeInfo>
            // Results are appended without clearing, so each call adds to the existing
            // suggestions.
            mVideoPeopleData.addAll(list)
            mVideoPeopleAdapter?.notifyDataSetChanged()
            // The whole suggestion section is shown only when at least one user is present, and
            // hidden otherwise.
            if (mVideoPeopleData.size > 0) {
                requireView().findViewById<LinearLayout>(R.id.recommendPersonLayout).visibility = View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.recommendPersonLayout).visibility = View.GONE
            }
        }
    }

    /**
     * 视频列表
     *
     */
    private fun onLoadData() {
        val para = CommonJson.getPublicPara()
        para?.put("page", page)
        ModelSuperImpl.netWork().gankPost(ParamsBuilder.build().type(object : TypeToken<ResponModel<List<TCVideoInfo?>?>>() {}.type)
                .json(para.toString()).context(activity)
            .command(93), "/api/follow/followVideoLists")
        { _, result ->

            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()

            val list = result as List<TCVideoInfo>
            if (list.isEmpty()) {
                // An empty page is taken as the end of the feed, and load-more stays disabled
                // until a refresh.
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
            } else {
                mVideoData.addAll(list)
                mVideoAdapter?.notifyDataSetChanged()
            }

            // This checks the accumulated list, not the page: if page 1 returned items and page 2
            // returns none, the success view remains, and the empty view appears only when nothing
            // has loaded at all.
            if (mVideoData.isEmpty()) {
                loadService.showEmpty()
            } else {
                loadService.showSuccess()
            }
        }
    }

    /**
     * lazyInit finds its views through requireView, so it can only run after this view has been
     * created.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.main_fragment_focus, container, false)
    }
}
