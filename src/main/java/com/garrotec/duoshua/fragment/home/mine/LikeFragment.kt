/*
 * Lists, in a two-column grid, the videos returned by "/api/user/getUserRelation" with type 2 for
 * the uid in the fragment arguments, one page per request. lazyInit sets up the LoadSir layer over
 * refreshLayout and computes a fixed cell size. It then attaches an adapter backed by mData,
 * registers the refresh and load-more handlers, and fetches page 1. loadData appends each page to
 * mData, turns load-more off on an empty page, and switches the status layer between empty and
 * content.
 */
package com.garrotec.duoshua.fragment.home.mine

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import com.google.gson.reflect.TypeToken
import com.kingja.loadsir.core.LoadSir
import com.garrotec.duoshua.R
import com.garrotec.duoshua.app.showEmpty
import com.garrotec.duoshua.base.BaseFragment
import com.garrotec.duoshua.entity.TCVideoInfo
import com.garrotec.duoshua.okhttps.CommonJson
import com.garrotec.duoshua.okhttps.ModelSuperImpl
import com.garrotec.duoshua.okhttps.builder.ParamsBuilder
import com.garrotec.duoshua.okhttps.builder.ResponModel
import com.garrotec.duoshua.utils.CommonUtils
import com.garrotec.duoshua.utils.dp2px
import com.makeramen.roundedimageview.RoundedImageView
import com.moving.kotlin.frame.ext.loadImage
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlinx.android.synthetic.main.mine_fragment_like.*
import org.json.JSONObject

/**
 *  喜欢
 */
class LikeFragment :BaseFragment() {
    /**
     * Assigned in lazyInit. Earlier uses go through ?. and do nothing.
     */
    private var mAdapter: CommonAdapter<TCVideoInfo>? = null
    var uid=0
    /**
     * The current page. Refresh and retry set it back to 1, and load-more adds one.
     */
    var page = 1
    /**
     * The accumulated items. The adapter draws them, and a click sends the full list to the detail
     * screen.
     */
    private val mData = ArrayList<TCVideoInfo>()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.mine_fragment_like, container, false)
    }

    override fun lazyInit() {
        // Without a bundle, or without a "uid" key, the uid remains 0.
        arguments?.let { uid = it.getInt("uid") }

        // A tap on the status layer reloads page 1 and keeps any items already in mData.
        loadService = LoadSir.getDefault().register(refreshLayout) {
            page = 1
            loadData()
        }

        // Two cells share the screen width less 44dp. For example, 720px minus 88px leaves 632, so
        // each cell is 316px wide.
        val itemWidth: Double? = context?.let { val margin = dp2px(it, 44); context?.let { c -> (c.resources.displayMetrics.widthPixels - margin)*0.5 } }
        // The height ratio is 0.71, so 316 gives 224.36 and the layout uses 224.
        val itemHeight: Double? = itemWidth?.let { it*0.71 }


        recyclerview.layoutManager = GridLayoutManager(activity,2)
        mAdapter = object : CommonAdapter<TCVideoInfo>(
            activity,
            R.layout.item_mine_video,
            mData
        ) {
            protected override fun convert(holder: ViewHolder, item: TCVideoInfo, position: Int) {


                var rootView:LinearLayout = holder.getView<LinearLayout>(R.id.rootView)
                val layoutParams = rootView.layoutParams
                // Throws if no context was available when the sizes were computed.
                layoutParams.width=itemWidth!!.toInt()
                layoutParams.height=itemHeight!!.toInt()
                rootView.layoutParams=layoutParams



                var cover_img:RoundedImageView=holder.getView(R.id.cover_img)
                cover_img.loadImage(item.cover_img)
                holder.setText(R.id.zanCount, item.video_like.toString())
                holder.setText(R.id.title, item.title)
                rootView.setOnClickListener {
                    // Opens the detail screen at this position with all of mData and the uid.
                    CommonUtils.startUserInfoVideoDetailsActivity(context!!,position,mData,5,2,uid)
                }


            }
        }

        recyclerview.adapter = mAdapter
        // Moves to the next page. loadData disables this handler once a page comes back empty.
        refreshLayout.setOnLoadMoreListener {
            page++
            loadData()
        }
        // Resets the list and the page, then re-enables load-more, which an earlier empty page may
        // have turned off.
        refreshLayout.setOnRefreshListener {
            page = 1
            mData.clear()
            mAdapter?.notifyDataSetChanged()
            it.setEnableLoadMore(true)
            loadData()
        }
        loadData()
    }


    private fun loadData() {
        // The page, type 2 and uid are added on top of the common request parameters.
        val json: JSONObject? = CommonJson.getPublicPara()
        json?.put("page", page)
        json?.put("type", 2)
        json?.put("uid", uid)
        ModelSuperImpl.netWork().gankPost(
            ParamsBuilder.build()
                .type(object : TypeToken<ResponModel<List<TCVideoInfo>>>() {}.type)
                .json(json.toString())
                .context(activity)
                .command(333),
            "/api/user/getUserRelation"
        ) { command, response ->
            refreshLayout!!.finishRefresh()
            // Stops both the refresh and the load-more indicator regardless of which one triggered
            // the call.
            refreshLayout!!.finishLoadMore()
            // The response is cast to the list type given to the TypeToken.
            val list = response as List<TCVideoInfo>
            // A page with no items means no more data, so load-more is disabled.
            if (list.isEmpty()) {
                refreshLayout.setEnableLoadMore(false)
            } else {
                mData.addAll(list)
                mAdapter?.notifyDataSetChanged()
            }
            // The empty view appears only when no page so far has returned items.
            if (mData.isEmpty()) {
                showEmpty(loadService)
            } else {
                loadService.showSuccess()
            }
        }
    }

}
