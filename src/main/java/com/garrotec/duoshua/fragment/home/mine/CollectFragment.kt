/*
 * Shows a two-column grid of videos loaded page by page from "/api/user/getUserRelation" with type
 * 1 for the uid given in the arguments. A LoadSir status layer wraps refreshLayout. lazyInit reads
 * the uid, registers that layer, sizes the cells from the screen width, builds the adapter over
 * mData and sets up pull-to-refresh and load-more before the first loadData call. Each response is
 * appended to mData, which the adapter renders and the click handler passes on.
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
import kotlinx.android.synthetic.main.mine_fragment_collect.*
import org.json.JSONObject

/**
 *  收藏
 */
class CollectFragment :BaseFragment() {
    /**
     * Created in lazyInit and null before then, so loadData and the refresh listener reach it
     * through ?. calls.
     */
    private var mAdapter: CommonAdapter<TCVideoInfo>? = null
    var uid=0
    /**
     * Sent with each request. Load-more increments it, and refresh or the status-layer retry
     * resets it to 1.
     */
    var page = 1
    /**
     * The adapter is built over this list and redrawn with notifyDataSetChanged after each change
     * to it.
     */
    private val mData = ArrayList<TCVideoInfo>()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.mine_fragment_collect, container, false)
    }

    override fun lazyInit() {

        // uid stays 0 when there is no arguments bundle, and Bundle.getInt also returns 0 for a
        // missing key.
        arguments?.let { uid = it.getInt("uid") }

        // The retry callback restarts at page 1 but does not clear mData.
        loadService = LoadSir.getDefault().register(refreshLayout) {
            page = 1
            loadData()
        }
        // Half of the screen width minus 44dp. If dp2px gives 132px on a 1080px screen, this is
        // (1080-132)*0.5 = 474px. It is null when the fragment has no context.
        val itemWidth: Double? = context?.let { val margin = dp2px(it, 44); context?.let { c -> (c.resources.displayMetrics.widthPixels - margin)*0.5 } }
        // 71% of the width. 474 gives 336.54, which convert truncates to 336.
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
                // The !! calls throw if lazyInit ran without a context.
                layoutParams.width=itemWidth!!.toInt()
                layoutParams.height=itemHeight!!.toInt()
                rootView.layoutParams=layoutParams


                var cover_img:RoundedImageView=holder.getView(R.id.cover_img)
                cover_img.loadImage(item.cover_img)
                holder.setText(R.id.zanCount, item.video_like.toString())
                holder.setText(R.id.title, item.title)


                rootView.setOnClickListener {
                    // Passes the clicked position, the whole accumulated list and the uid to the
                    // detail screen.
                    CommonUtils.startUserInfoVideoDetailsActivity(context!!,position,mData,6,1,uid)

                }
            }
        }

        recyclerview.adapter = mAdapter
        // Paging stops only when loadData disables load-more after an empty page.
        refreshLayout.setOnLoadMoreListener {
            page++
            loadData()
        }
        // Clears the old items and re-enables load-more before fetching page 1, so an earlier
        // empty page does not block paging after a refresh.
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
        val json: JSONObject? = CommonJson.getPublicPara()
        json?.put("page", page)
        json?.put("type", 1)
        json?.put("uid", uid)
        ModelSuperImpl.netWork().gankPost(
            ParamsBuilder.build()
                .type(object : TypeToken<ResponModel<List<TCVideoInfo>>>() {}.type)
                .json(json.toString())
                .context(activity)
                .command(33),
            "/api/user/getUserRelation"
        ) { command, response ->
            refreshLayout!!.finishRefresh()
            // Both indicators are finished on every response because either gesture may have
            // started the request.
            refreshLayout!!.finishLoadMore()
            // Unchecked cast to the list type declared through the TypeToken.
            val list = response as List<TCVideoInfo>
            // An empty page is taken as the end of the data, so load-more stays off until the next
            // refresh.
            if (list.isEmpty()) {
                refreshLayout.setEnableLoadMore(false)
            } else {
                mData.addAll(list)
                mAdapter?.notifyDataSetChanged()
            }
            // The empty view depends on everything accumulated so far. If page 3 is empty after
            // pages 1 and 2 returned items, the grid stays visible.
            if (mData.isEmpty()) {
                showEmpty(loadService)
            } else {
                loadService.showSuccess()
            }
        }
    }

}
