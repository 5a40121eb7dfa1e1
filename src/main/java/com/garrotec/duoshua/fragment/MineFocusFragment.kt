/*
 * Shows a paged list of FocusInfo rows from /api/user/getUserFollow, requested with type 1 and
 * built from mine_item_focus_layout, in a pull-to-refresh layout wrapped by LoadSir. lazyInit sets
 * up the list and listeners, then loads page 1. Each response stops both spinners, appends rows to
 * mData and picks the empty or success screen. Load-more advances the shared page counter; refresh
 * resets it to 1, clears mData and re-enables load-more.
 */
package com.garrotec.duoshua.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.reflect.TypeToken
import com.kingja.loadsir.core.LoadSir
import com.garrotec.duoshua.R
import com.garrotec.duoshua.app.showEmpty
import com.garrotec.duoshua.base.BaseFragment
import com.garrotec.duoshua.entity.FocusInfo
import com.garrotec.duoshua.okhttps.CommonJson
import com.garrotec.duoshua.okhttps.ModelSuperImpl
import com.garrotec.duoshua.okhttps.builder.ParamsBuilder
import com.garrotec.duoshua.okhttps.builder.ResponModel
import com.garrotec.duoshua.utils.CommonUtils
import com.moving.kotlin.frame.ext.loadImage
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.android.synthetic.main.fragment_focus.*

class MineFocusFragment : BaseFragment() {
    private var mAdapter: CommonAdapter<FocusInfo>? = null
    // Page requested by the next loadData call.
    var page = 1
    // Accumulates every loaded page; handed to the adapter and changed in place, followed by
    // notifyDataSetChanged.
    private var mData = ArrayList<FocusInfo>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_focus, container, false)

    override fun lazyInit() {
        // Must exist before loadData, whose callback uses loadService; the retry callback restarts
        // at page 1.
        loadService = LoadSir.getDefault().register(refreshLayout) { page =1; loadData() }
        recyclerview.layoutManager = LinearLayoutManager(activity)
        mAdapter = object : CommonAdapter<FocusInfo>(activity, R.layout.mine_item_focus_layout,mData){
            override fun convert(holder: ViewHolder, item: FocusInfo, position: Int) {
                holder.setText(R.id.nickName, "昵称："+item.nickname)
                loadImage(holder.getView<View>(com.tencent.qcloud.ugckit.R.id.avatar) as CircleImageView, item.avatar)
                // Only the label text differs between status 1 and 2. Any other status hides the
                // view, which also clears a label left on a recycled row.
                if (1 == item.status) {
                    holder.setVisible(R.id.focusStatus, true)
                    holder.setText(R.id.focusStatus,"互相关注")
                }else if (2 == item.status) {
                    holder.setVisible(R.id.focusStatus, true)
                    holder.setText(R.id.focusStatus,"已关注")
                }else{
                    holder.setVisible(R.id.focusStatus, false)
                }
                // context!! throws if the fragment is detached at tap time.
                holder.setOnClickListener(R.id.rootView){CommonUtils.startUserInfoActivity(context!!,item.uid)}
            }
        }
        recyclerview.adapter = mAdapter
        refreshLayout.setOnLoadMoreListener {
            // Raised before the request, so the page after 1 is fetched as 2.
            page++
            loadData()
        }
         refreshLayout.setOnRefreshListener {
            page =1
            // Emptied first, so refreshed page 1 rows replace the old list rather than following
            // it.
            mData.clear()
            mAdapter?.notifyDataSetChanged()
            it.setEnableLoadMore(true)
            loadData()
        }
        loadData()
    }
    private fun loadData(){
        val json = CommonJson.getPublicPara()
        json?.put("page",page)
        json?.put("type",1)
        val type = object : TypeToken<ResponModel<List<FocusInfo>>>() {}.type
        ModelSuperImpl.netWork().gankPost(ParamsBuilder.build().type(type).json(json.toString()).context(activity).command(366), "/api/user/getUserFollow") { _, data ->
            refreshLayout.finishRefresh()
            // Called together, so the same callback ends the initial load, a refresh or a
            // load-more.
            refreshLayout.finishLoadMore()
            val list = data as List<FocusInfo>
            if (list.isEmpty()){
               // No rows means no further pages, so load-more stays disabled until a refresh.
               refreshLayout.setEnableLoadMore(false)
            }else{
                mData.addAll(list)
                mAdapter?.notifyDataSetChanged()
            }
            // Tested on the accumulated list, so an empty later page still shows the rows already
            // loaded.
            if (mData.isEmpty()) showEmpty(loadService) else loadService.showSuccess()
        }
    }
}
