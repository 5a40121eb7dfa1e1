/*
 * A contacts screen that shows a fixed list of 21 rows, built from the strings "0" to "20" because
 * the range 0..20 is inclusive. Each row inflates item_address_book, and since onUpdate binds
 * nothing, every row shows the layout exactly as designed.
 */
package com.garrotec.duoshua.activity

import androidx.recyclerview.widget.LinearLayoutManager
import com.classic.adapter.BaseAdapterHelper
import com.classic.adapter.CommonRecyclerAdapter
import com.garrotec.duoshua.R
import com.garrotec.duoshua.base.BaseActivity
import kotlinx.android.synthetic.main.activity_address_book.*
import java.util.ArrayList

/**
 *通讯录
 */
class AddressBookActivity :BaseActivity() {
    override fun layout(): Int {
        return R.layout.activity_address_book
    }
    override fun initView() {
        title_tv.setText("通讯录")
        //点击返回按钮
        back.setOnClickListener {
            finish()
        }
        val data = ArrayList<String>()
        for (i in 0..20){
            data.add(i.toString())
        }
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = object :CommonRecyclerAdapter<String>(activity, R.layout.item_address_book, data) {
            override fun onUpdate(baseAdapterHelper: BaseAdapterHelper, item: String, position: Int) {
            }
        }

    }
}
