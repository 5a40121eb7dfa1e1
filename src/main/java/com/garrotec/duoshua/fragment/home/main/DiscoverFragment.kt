/*
 * Shows a two-column grid of discovery videos, paged from "/api/video/getVideoDiscoveryList"
 * inside a SmartRefreshLayout. lazyInit wires the LoadSir retry, the adapter, item spacing and the
 * refresh and load-more listeners, then sends the first request. loadData posts the current page
 * and appends the result to mData, which the adapter reads directly. page and mData are the shared
 * state: refresh resets page to 1 and clears mData, load-more increments page, and the response
 * callback picks the LoadSir empty or success state from mData's size.
 */
package com.garrotec.duoshua.fragment.home.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.kingja.loadsir.core.LoadSir
import com.garrotec.duoshua.R
import com.garrotec.duoshua.app.showEmpty
import com.garrotec.duoshua.base.BaseFragment
import com.garrotec.duoshua.entity.TCVideoInfo
import com.garrotec.duoshua.okhttps.CommonJson
import com.garrotec.duoshua.okhttps.ModelSuperImpl
import com.garrotec.duoshua.okhttps.builder.ParamsBuilder
import com.garrotec.duoshua.okhttps.builder.ResponModel
import com.garrotec.duoshua.utils.dp2px
import com.garrotec.duoshua.utils.CommonUtils
import com.garrotec.duoshua.utils.GridItemDecoration
import com.moving.kotlin.frame.ext.dip2px
import com.moving.kotlin.frame.ext.loadImage
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import com.makeramen.roundedimageview.RoundedImageView
import de.hdodenhof.circleimageview.CircleImageView

import com.google.gson.reflect.TypeToken

import me.hgj.jetpackmvvm.demo.app.util.CacheUtil

class DiscoverFragment: BaseFragment() {
    /**
     * Assigned in lazyInit, so it is null before that and every call goes through ?.
     */
    private var mAdapter: CommonAdapter<TCVideoInfo>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.main_fragment_discover, container, false)
    }

    /**
     * 请求的 页码
     */
    var page = 1

    /**
     * The adapter is given this list itself, so each change here must be followed by
     * notifyDataSetChanged to show up.
     */
    var mData = ArrayList<TCVideoInfo>()
    override fun lazyInit() {

        // The retry callback resets page to 1 but does not clear mData before it reloads.
        loadService = LoadSir.getDefault()
            .register(requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)) {
                page = 1
                loadData()
            }

        /**
         * widthPixels 处理屏幕的宽度
         * dp2px(24) 处理padding的宽度
         * 乘以0.5 处理两列显示
         */
        val itemWidth = context?.dp2px(dp = 24)?.let { padding -> context?.resources?.displayMetrics?.widthPixels?.minus(padding) }?.times(0.5)

        // For example, a 1080 px wide screen with 72 px of padding gives itemWidth 504.0 and
        // itemHeight 655.2, truncated to 504 x 655 px when rows are bound.
        val itemHeight = itemWidth?.times(1.3)

        requireView().findViewById<RecyclerView>(R.id.recyclerview).layoutManager = GridLayoutManager(activity, 2)
        mAdapter = object : CommonAdapter<TCVideoInfo>(
            activity,
            R.layout.item_main_discover_layout, mData
        ) {
            override fun convert(holder: ViewHolder, item: TCVideoInfo, position: Int) {
                // Each bound row is resized to the computed item size before its images and texts
                // are filled.
                val rootView = holder.getView<View>(R.id.rootView) as LinearLayout
                //得到布局的参数
                val params = rootView.layoutParams
                //修改宽度
                params.width = itemWidth!!.toInt()

                //修改高度
                params.height = itemHeight!!.toInt()

                rootView.layoutParams = params
                (holder.getView<View>(2131298456) as RoundedImageView)
                    .loadImage(item.cover_img)


                holder.setText(2131298342, item.nickname)

                (holder.getView<View>(R.id.avatar) as CircleImageView)
                        .loadImage(item.avatar)
                holder.setText(R.id.zanCount, item.video_like.toString())
                rootView.setOnClickListener {
                    // Opens the detail screen with the clicked position, the whole mData list and
                    // 2 as the last argument.
                    CommonUtils.startVideoDetailsActivity(context!!, position, mData, 2)
                }
            }
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerview).adapter = mAdapter

        // The 8 dp spacing is added only when a context is available.
        context?.dip2px(dp = 8f)?.let {
            val decoration = GridItemDecoration(it)
            requireView().findViewById<RecyclerView>(R.id.recyclerview)
                .addItemDecoration(decoration)
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            // Moves to the next page; page is not rolled back if that request returns nothing.
            page++
            loadData()
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            page = 1
            // Clearing before the request leaves the grid empty until the first page arrives;
            // load-more is turned back on because an empty page turns it off.
            mData.clear()
            mAdapter?.notifyDataSetChanged()
            it.setEnableLoadMore(true)
            loadData()
        }
        loadData()
    }

    private fun loadData() {
        val json = CommonJson.getPublicPara()
        json?.put("page", page)
        // uid is sent only when a cached user exists, so without one the request carries just the
        // common parameters plus page.
        if (CacheUtil.getUser() != null) {
            json?.put("uid", CacheUtil.getUser()?.uid)

        }
        // The anonymous Gson TypeToken subclass keeps the generic type
        // ResponModel<List<TCVideoInfo>> available at runtime for parsing.
        val typeToken = object : TypeToken<ResponModel<List<TCVideoInfo>>>() {}

        ModelSuperImpl.netWork().gankPost(
            ParamsBuilder.build().type(typeToken.type)
                .json(json.toString()).context(activity)
                .command(388), "/api/video/getVideoDiscoveryList"
        ) { command, data ->

            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            // Both indicators are stopped on every response, whichever gesture started the
            // request.
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
            val list = data as List<TCVideoInfo>
            // An empty page ends paging: load-more stays off until a refresh.
            if (list.isEmpty()) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                    .setEnableLoadMore(false)
            } else {
                mData.addAll(list)
                mAdapter?.notifyDataSetChanged()
            }

            // The empty state depends on the accumulated list, so an empty later page keeps the
            // items already shown.
            if (mData.isEmpty()) {
                loadService.showEmpty()
            } else {
                loadService.showSuccess()
            }

        }
    }

}
