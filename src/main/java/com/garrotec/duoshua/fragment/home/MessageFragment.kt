/*
 * Shows a paged list of notices fetched from "/api/Article/getVideoNoticeList" inside a
 * pull-to-refresh layout wrapped by LoadSir. lazyInit registers the status wrapper, the adapter
 * and the refresh and load-more listeners, then requests page 1. Every request goes through
 * loadData, which appends the returned page to the shared mData list. The value of the page field
 * decides which page is asked for. Tapping a row opens PublicWebViewActivity with the notice's id.
 */
package com.garrotec.duoshua.fragment.home

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.reflect.TypeToken
import com.kingja.loadsir.core.LoadSir
import com.garrotec.duoshua.R
import com.garrotec.duoshua.activity.PublicWebViewActivity
import com.garrotec.duoshua.app.showEmpty
import com.garrotec.duoshua.base.BaseFragment
import com.garrotec.duoshua.entity.NotifyBean
import com.garrotec.duoshua.okhttps.CommonJson
import com.garrotec.duoshua.okhttps.ModelSuperImpl
import com.garrotec.duoshua.okhttps.builder.ParamsBuilder
import com.garrotec.duoshua.okhttps.builder.ResponModel
import com.moving.kotlin.frame.ext.loadImage
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import me.hgj.jetpackmvvm.demo.app.util.CacheUtil

class MessageFragment : BaseFragment() {
    /**
     * This 1-based page number is reset to 1 by refresh and by LoadSir retry, and raised by one on
     * each load-more.
     */
    var page: Int = 1
    private var mAdapter: CommonAdapter<NotifyBean>? = null
    private val mData: ArrayList<NotifyBean> = arrayListOf()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.home_fragment_message, container, false)
    }

    override fun lazyInit() {
        // The retry callback resets the page to 1 but leaves mData as it is, so the page-1 results
        // are appended to any rows already held.
        loadService = LoadSir.getDefault().register(requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)) {
            page = 1
            loadData()
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
        mAdapter = object : CommonAdapter<NotifyBean>(activity, R.layout.item_message_conversation, mData) {
            override fun convert(holder: ViewHolder, item: NotifyBean, position: Int) {
                holder.setText(R.id.name, item.title)
                holder.setText(R.id.content, item.intr)
                holder.setText(R.id.time, item.add_time)
                // The icon is hidden when the image is null or empty, and shown and loaded
                // otherwise, so a recycled row never keeps the previous item's icon state.
                if (item.image.isNullOrEmpty()) {
                    holder.setVisible(R.id.icon, false)
                } else {
                    holder.setVisible(R.id.icon, true)
                    val view = holder.getView<ImageView>(R.id.icon)
                    view.loadImage(item.image)
                }
                holder.setOnClickListener(R.id.rootView) {
                    val intent = Intent(activity, PublicWebViewActivity::class.java)
                    intent.putExtra("id", item.id)
                    startActivity(intent)
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            page = page + 1
            loadData()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            page = 1
            // Clearing the list before the page-1 request keeps the refreshed rows from being
            // appended after the old ones. Load-more is turned back on here because an earlier
            // empty page may have turned it off.
            mData.clear()
            mAdapter?.notifyDataSetChanged()
            it.setEnableLoadMore(true)
            loadData()
        }
        loadData()
    }

    private fun loadData() {
        val publicPara = CommonJson.getPublicPara()
        // If getPublicPara returns null, the page and uid are not added and "$publicPara" becomes
        // the string "null".
        publicPara?.put("page", page)
        if (CacheUtil.getUser() != null) {
            publicPara?.put("uid", CacheUtil.getUser()?.uid)
        }
        val gsonType = object : TypeToken<ResponModel<List<NotifyBean>>>() {}
        ModelSuperImpl.netWork().gankPost(ParamsBuilder.build().type(gsonType.type).json("$publicPara").context(activity).command(388), "/api/Article/getVideoNoticeList") { command, obj ->
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
            run {
                val subList = obj as List<NotifyBean>
                // An empty page is taken as the end of the list. For example, if page 3 comes back
                // empty, load-more stays off until a pull-to-refresh turns it back on.
                if (subList.isEmpty()) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
                } else {
                    mData.addAll(subList)
                    mAdapter?.notifyDataSetChanged()
                }
            }

            // The empty or success view depends on all rows held, not on this page alone, so an
            // empty last page still shows the earlier rows.
            if (mData.isEmpty()) {
                loadService.showEmpty()
            } else {
                loadService.showSuccess()
            }
        }
    }

}
