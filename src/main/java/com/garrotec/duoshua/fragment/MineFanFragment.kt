/*
 * Shows a paged list of FocusInfo rows from /api/user/getUserFollow, requested with type 2, inside
 * a pull-to-refresh layout wrapped by a LoadSir service. lazyInit wires the list and listeners,
 * then starts the first load. Each loadData callback stops both spinners, appends the rows and
 * chooses the empty or success screen. The page counter and mData are shared: load-more advances
 * the page and appends, while refresh resets it to 1, clears the list and re-enables load-more.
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

class MineFanFragment : BaseFragment() {
    private var mAdapter: CommonAdapter<FocusInfo>? = null
    // Page number sent by the next loadData call, starting at 1.
    var page = 1
    // Rows from all pages loaded so far, in arrival order; handed to the adapter, then changed in
    // place and followed by notifyDataSetChanged.
    private var mData = ArrayList<FocusInfo>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_focus, container, false)

    override fun lazyInit() {
        // Registered before the first loadData because the response callback calls showEmpty or
        // showSuccess on loadService; its retry callback restarts at page 1.
        loadService = LoadSir.getDefault().register(refreshLayout) { page =1; loadData() }
        recyclerview.layoutManager = LinearLayoutManager(activity)
        mAdapter = object : CommonAdapter<FocusInfo>(activity, R.layout.item_focus_layout,mData){
            override fun convert(holder: ViewHolder, item: FocusInfo, position: Int) {
                holder.setText(R.id.nickName, "昵称："+item.nickname)
                loadImage(holder.getView<View>(com.tencent.qcloud.ugckit.R.id.avatar) as CircleImageView, item.avatar)
                // Status 1 and 2 each show focusStatus with their own text, background and color.
                // The else branch hides it, so a recycled row does not keep an old label.
                if (1 == item.status) {
                    holder.setVisible(R.id.focusStatus, true)
                    holder.setText(R.id.focusStatus,"互相关注")
                    holder.setBackgroundRes(R.id.focusStatus,R.drawable.bg_focus_button)
                    holder.setTextColorRes(R.id.focusStatus,R.color.c_999999)
                }else if (2 == item.status) {
                    holder.setVisible(R.id.focusStatus, true)
                    holder.setText(R.id.focusStatus,"回粉")
                    holder.setBackgroundRes(R.id.focusStatus,R.drawable.bg_fan_button)
                    holder.setTextColorRes(R.id.focusStatus,R.color.c_F44646)
                }else{
                    holder.setVisible(R.id.focusStatus, false)
                }
                // context!! throws if the fragment is detached when the row is tapped.
                holder.setOnClickListener(R.id.rootView){CommonUtils.startUserInfoActivity(context!!,item.uid)}
            }
        }
        recyclerview.adapter = mAdapter
        refreshLayout.setOnLoadMoreListener {
            // Incremented before the request, so once page 1 is shown the next load asks for page
            // 2.
            page++
            loadData()
        }
         refreshLayout.setOnRefreshListener {
            page =1
            // Cleared before the request so page 1 rows are not appended after stale rows.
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
        json?.put("type",2)
        val type = object : TypeToken<ResponModel<List<FocusInfo>>>() {}.type
        ModelSuperImpl.netWork().gankPost(ParamsBuilder.build().type(type).json(json.toString()).context(activity).command(36), "/api/user/getUserFollow") { _, data ->
            refreshLayout.finishRefresh()
            // Both are called whichever action started the load, so one callback serves the
            // initial load, refresh and load-more.
            refreshLayout.finishLoadMore()
            val list = data as List<FocusInfo>
            if (list.isEmpty()){
               // An empty page ends paging. Load-more is turned off until a refresh turns it back
               // on.
               refreshLayout.setEnableLoadMore(false)
            }else{
                mData.addAll(list)
                mAdapter?.notifyDataSetChanged()
            }
            // Decided on the whole list, not this page: an empty page 3 after 40 rows keeps the
            // list, while an empty page 1 shows the empty view.
            if (mData.isEmpty()) showEmpty(loadService) else loadService.showSuccess()
        }
    }
}
