/*
 * Shows a paged two-column grid of a user's videos from "/api/user/getUserWorks" with video_type
 * 2, optionally for the uid passed in the fragment arguments. lazyInit reads uid, sets up LoadSir,
 * the grid adapter and the refresh and load-more listeners, then makes the first request. loadData
 * sends the current page, plus uid when it is positive, and appends each batch to mData, which the
 * adapter and the details screen share. The page field is reset to 1 by refresh and reload and
 * incremented by load-more before loadData runs.
 */
package com.garrotec.duoshua.fragment.home.mine

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import com.google.gson.reflect.TypeToken
import com.kingja.loadsir.callback.Callback
import com.kingja.loadsir.core.LoadSir
import com.garrotec.duoshua.R
import com.garrotec.duoshua.app.showEmpty
import com.garrotec.duoshua.base.BaseFragment
import com.garrotec.duoshua.entity.TCVideoInfo
import com.garrotec.duoshua.okhttps.ModelSuperImpl
import com.garrotec.duoshua.okhttps.builder.ParamsBuilder
import com.garrotec.duoshua.okhttps.builder.ResponModel
import com.garrotec.duoshua.utils.CommonUtils
import com.garrotec.duoshua.utils.dp2px
import com.makeramen.roundedimageview.RoundedImageView
import com.moving.kotlin.frame.ext.loadImage
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlinx.android.synthetic.main.mine_fragment_product.*

class ProductFragment : BaseFragment() {
    // Null until lazyInit builds it, so later calls on it go through safe calls.
    private var mAdapter: CommonAdapter<TCVideoInfo>? = null
    // Bundle.getInt gives 0 when the "uid" key is missing, and loadData then leaves uid out of the
    // request.
    var uid = 0
    // One-based page number that the next request sends.
    var page = 1
    // Backing list for the adapter; it accumulates pages and is cleared only on pull-to-refresh.
    var mData = ArrayList<TCVideoInfo>()

    override fun lazyInit() {
        arguments?.let {
            // This is read before the first loadData call at the end of lazyInit, so the first
            // request already carries the uid.
            uid = it.getInt("uid")
        }
        loadService = LoadSir.getDefault().register(refreshLayout, Callback.OnReloadListener {
            // Reloading from the empty or error state restarts at the first page.
            page = 1
            loadData()
        })


        // Two columns with 44dp of total horizontal spacing; height keeps a fixed 0.71 ratio
        val itemWidth = context?.dp2px(44)?.let { context?.resources?.displayMetrics?.widthPixels?.minus(it) }?.times(0.5)
        // Example: a 1080px-wide screen at density 3 gives (1080 - 132) * 0.5 = 474 px wide and
        // 474 * 0.71 = 336.54, which convert truncates to 336 px high.
        val itemHeight = itemWidth?.times((0.71))
        recyclerview.layoutManager = GridLayoutManager(activity, 2)

        mAdapter = object : CommonAdapter<TCVideoInfo>(activity, R.layout.item_mine_video, mData) {
            override fun convert(holder: ViewHolder, item: TCVideoInfo, position: Int) {
                val layoutParams = holder.getView<LinearLayout>(R.id.rootView).layoutParams
                // The size is set on every bind, so each cell matches the computed slot.
                layoutParams.width = itemWidth!!.toInt()
                layoutParams.height = itemHeight!!.toInt()
                holder.getView<LinearLayout>(R.id.rootView).layoutParams = layoutParams
                holder.getView<RoundedImageView>(R.id.image).loadImage(item.cover_img)
                holder.setText(R.id.zanCount, item.video_like.toString())
                holder.setText(R.id.title, item.title)
                holder.getView<LinearLayout>(R.id.rootView).setOnClickListener {
                    // Hands over the tapped position, the accumulated list and this fragment's
                    // uid.
                    CommonUtils.startUserInfoVideoDetailsActivity(context!!
                            , position
                            , mData
                            , 3
                            , 2
                            , uid)
                }
            }
        }

        recyclerview.adapter = mAdapter

        refreshLayout.setOnLoadMoreListener {
            page++
            loadData()
        }

        refreshLayout.setOnRefreshListener {
            page = 1
            // Clearing before the request keeps the new first page from being appended after stale
            // items.
            mData.clear()
            mAdapter?.notifyDataSetChanged()
            // Re-enables load-more after an earlier empty page switched it off.
            it.setEnableLoadMore(true)
            loadData()
        }

        loadData()
    }


    private fun loadData() {
        val json = com.garrotec.duoshua.okhttps.CommonJson.getPublicPara()
        json?.put("page", page)
        json?.put("video_type", 2)
        // A uid of 0 or less, such as the default when the arguments lack the key, is not added to
        // the request.
        if(uid > 0){
            json?.put("uid", uid)
        }
        val typeToken = object : TypeToken<ResponModel<List<TCVideoInfo>>>() {}

        ModelSuperImpl.netWork()
                .gankPost(ParamsBuilder.build().type(typeToken.type).json(json.toString()).context(activity).command(32), "/api/user/getUserWorks"
                ) { code, data ->
                    refreshLayout.finishRefresh()
                    // Both indicators are finished on each response, because one callback serves
                    // refresh and load-more.
                    refreshLayout.finishLoadMore()
                    val list = data as List<TCVideoInfo>
                    // An empty page ends paging: load-more is switched off until a refresh.
                    if (list.isEmpty()) {
                        refreshLayout.setEnableLoadMore(false)
                    } else {
                        mData.addAll(list)
                        mAdapter?.notifyDataSetChanged()
                    }
                    // Checks the accumulated list, so an empty later page does not hide items
                    // already shown.
                    if (mData.isEmpty()) {
                        loadService.showEmpty()
                    } else{
                        loadService.showSuccess()
                    }
                }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.mine_fragment_product, container, false)
    }
}
