/*
 * Shows the system notification screen. It has a titled page, a back button that finishes the
 * activity, and a vertical RecyclerView whose CommonRecyclerAdapter is filled with numbered
 * strings.
 */
package com.garrotec.duoshua.activity

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.classic.adapter.BaseAdapterHelper
import com.classic.adapter.CommonRecyclerAdapter
import com.garrotec.duoshua.R
import com.garrotec.duoshua.base.BaseActivity

/**
 * 描 述：系统通知
 */
class SysNotificationActivity : BaseActivity() {
    override fun layout(): Int {
        return R.layout.activity_sys_notify
    }

    override fun initView() {
        findViewById<TextView>(R.id.title_tv).text = "系统通知"
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
        val items: ArrayList<String> = ArrayList()
        // 0..20 is inclusive, so the list holds 21 items, "0" through "20".
        for (i in 0..20) {
            items.add(i.toString())
        }
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(getActivity())
        findViewById<RecyclerView>(R.id.recyclerView).adapter = object :
            CommonRecyclerAdapter<String>(getActivity(), R.layout.item_sys_notify_layout, items) {
            // Binds nothing, so each row shows item_sys_notify_layout as inflated, whatever its
            // item or position.
            override fun onUpdate(helper: BaseAdapterHelper, item: String, position: Int) {

            }
        }
    }
}
