/*
 * Shows a private-message screen with a back button and a vertical list. The list holds the
 * strings "0" to "20", each drawn with item_private_chat.
 */
package com.garrotec.duoshua.activity

import androidx.recyclerview.widget.LinearLayoutManager
import com.classic.adapter.BaseAdapterHelper
import com.classic.adapter.CommonRecyclerAdapter
import com.garrotec.duoshua.R
import com.garrotec.duoshua.base.BaseActivity
import kotlinx.android.synthetic.main.activity_private_chat.*

class PrivateChatActivity : BaseActivity() {

    override fun layout(): Int {
        return R.layout.activity_private_chat
    }

    override fun initView() {
        back.setOnClickListener { finish() }
        title_tv.text = "私信"
        val data = ArrayList<String>()
        // 0..20 is inclusive, so the list gets 21 entries.
        for (i in 0..20) {
            data.add(i.toString())
        }
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = object : CommonRecyclerAdapter<String>(activity, R.layout.item_private_chat, data) {
            // Nothing is bound here, so each row shows only the static content of
            // item_private_chat, and the item strings never appear.
            override fun onUpdate(helper: BaseAdapterHelper, item: String, position: Int) {

            }
        }
    }
}
