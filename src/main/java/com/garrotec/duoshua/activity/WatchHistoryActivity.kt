/*
 * Shows the user's watch history as a two-column grid of video cards, loaded page by page from the
 * server. A LoadSir wrapper around the refresh layout switches between empty and content states.
 * Pull-to-refresh resets to page 1 and clears the list. Load-more increments the page. loadData
 * posts the page number and appends the results to mData. The adapter reads mData and the shared
 * page counter.
 */
package com.garrotec.duoshua.activity

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.kingja.loadsir.core.LoadSir
import com.garrotec.duoshua.R
import com.garrotec.duoshua.app.showEmpty
import com.garrotec.duoshua.base.BaseActivity
import com.garrotec.duoshua.entity.TCVideoInfo
import com.garrotec.duoshua.okhttps.CommonJson
import com.garrotec.duoshua.okhttps.ModelSuperImpl
import com.garrotec.duoshua.okhttps.builder.ParamsBuilder
import com.garrotec.duoshua.okhttps.builder.ResponModel
import com.garrotec.duoshua.utils.CommonUtils
import com.garrotec.duoshua.utils.GridItemDecoration
import com.garrotec.duoshua.utils.dp2px
import com.makeramen.roundedimageview.RoundedImageView
import com.moving.kotlin.frame.ext.dip2px
import com.moving.kotlin.frame.ext.loadImage
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import com.google.gson.reflect.TypeToken

import de.hdodenhof.circleimageview.CircleImageView

class WatchHistoryActivity : BaseActivity() {

    override fun initView() {

        findViewById<TextView>(R.id.title_tv).text = "观看历史"

        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }

        // The LoadSir retry callback reloads from the first page.
        var mLoadService = LoadSir.getDefault().register(
            findViewById<SmartRefreshLayout>(
                R.id.refreshLayout
            )
        ) {
            page = 1
            loadData()
        }
        // Stored so loadData can later choose between showEmpty and showSuccess through
        // getLoadService().
        setLoadService(mLoadService)

        // two columns; item height is 1.3 times its width
        val width = (resources.displayMetrics.widthPixels - (this@WatchHistoryActivity).dp2px(25))*0.5
        // Example: for a 1080 px screen where dp2px(25) gives 75, width is (1080 - 75) * 0.5 =
        // 502.5 and height is 653.25. The bind step truncates these to 502 and 653.
        val height = width * 1.3

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(getActivity(),2,GridLayoutManager.VERTICAL,false)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(GridItemDecoration(getActivity().dip2px(8f)))
        // The adapter is built on the same mData instance, so adding or clearing items and then
        // calling notifyDataSetChanged updates the grid.
        mAdapter = object : CommonAdapter<TCVideoInfo>(getActivity(),R.layout.item_main_discover_layout,mData){
            override fun convert(holder: ViewHolder, bean: TCVideoInfo, position: Int) {
                // Each bind forces the card's root to the computed cell size, so every card
                // matches the column width.
                holder.getView<LinearLayout>(R.id.rootView).let {
                    val params = it.layoutParams
                    params.width = width.toInt()
                    params.height = height.toInt()
                    it.layoutParams = params
                }
                holder.setText(R.id.nickname_tv, bean.nickname)
                holder.getView<CircleImageView>(com.tencent.qcloud.ugckit.R.id.avatar).loadImage(bean.avatar)
                holder.getView<RoundedImageView>(R.id.cover_iv).loadImage(bean.cover_img)
                holder.getView<LinearLayout>(R.id.rootView).setOnClickListener {
                    // Passes the tapped index together with the whole loaded list.
                    CommonUtils.startVideoDetailsActivity(getActivity(),position,mData,8)
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            // The page is advanced before the request, so loadData asks for the next page.
            page++
            loadData()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            page = 1
            // Clearing first makes the reloaded page replace the old items instead of being
            // appended to them.
            mData.clear()
            mAdapter?.notifyDataSetChanged()
            // Re-enables load-more, which an earlier empty page may have switched off.
            it.setEnableLoadMore(true)
            loadData()
        }
        loadData()
    }

    private fun loadData() {
        val params = CommonJson.getPublicPara()
        params?.put("page",page)
        val type: TypeToken<ResponModel<List<TCVideoInfo>>> = object : TypeToken<ResponModel<List<TCVideoInfo>>>() {}
        ModelSuperImpl.netWork().gankPost(ParamsBuilder.build().type(type.type).json(params.toString()).context(getActivity()).command(39),"/api/user/getUserHistory"){ command, any->
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            // Both finish calls run on every response, so whichever spinner started the request
            // stops.
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
            // After this cast, any is treated as the list parsed with the TypeToken above.
            any as List<TCVideoInfo>
            // An empty page is taken as the end of the history, and load-more stays off until the
            // next refresh.
            if(any.isEmpty()){
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
            }else{
                mData.addAll(any)
                mAdapter?.notifyDataSetChanged()
            }
            // This checks the whole accumulated list, not just the latest page, so an empty later
            // page keeps earlier items visible.
            if(mData.isEmpty()){
                getLoadService().showEmpty()
            }else{
                getLoadService().showSuccess()
            }
        }
    }

    private val mData = ArrayList<TCVideoInfo>()
    private var mAdapter: CommonAdapter<TCVideoInfo>? = null
    /**
     * The page counter is 1-based and is shared by refresh, retry and load-more.
     */
    var page: Int = 1

    override fun layout(): Int {
        return R.layout.activity_watch_history
    }

}
