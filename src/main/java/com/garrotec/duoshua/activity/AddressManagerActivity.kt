/*
 * Lists the user's shipping addresses. The list is fetched with a POST to the get-address endpoint
 * under command 24. The result is converted into AddressBean objects and appended to resultData,
 * the same list the adapter holds. Tapping a row's edit area opens AddressAddActivity with that
 * bean, while the add button opens it empty.
 */
package com.garrotec.duoshua.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.garrotec.duoshua.R
import com.garrotec.duoshua.base.BaseActivity
import com.garrotec.duoshua.entity.AddressBean
import com.garrotec.duoshua.okhttps.CommonJson
import com.garrotec.duoshua.okhttps.ModelSuperImpl
import com.garrotec.duoshua.okhttps.builder.ParamsBuilder
import com.garrotec.duoshua.okhttps.builder.ResponModel
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlinx.android.synthetic.main.activity_address_manager.*

/**
 * 地址管理
 */
class AddressManagerActivity : BaseActivity() {
    override fun layout(): Int {
        return R.layout.activity_address_manager
    }
    private var mAdapter: CommonAdapter<AddressBean>? = null
    // This is the very list instance passed to the adapter, so adding to it and calling
    // notifyDataSetChanged refreshes the rows.
    var resultData = ArrayList<AddressBean>()
    var page = 1

    override fun initView() {
        title_tv.setText("地址管理")
        //点击返回按钮
        back.setOnClickListener {
            finish()
        }
        addressRecycler.layoutManager = LinearLayoutManager(activity)
        mAdapter = object : CommonAdapter<AddressBean>(activity, R.layout.activity_address_manager_item, resultData) {
            override fun convert(viewHolder: ViewHolder, item: AddressBean, position: Int) {
                viewHolder.setText(R.id.nameTv, item.real_name)
                viewHolder.setText(R.id.mobileTv, item.phone)
                // Region and detail are joined with no separators between them.
                viewHolder.setText(R.id.detailTv, item.province+item.city+item.district+item.detail)
                val editLayout = viewHolder.getView<LinearLayout>(R.id.edi_linearLayout)
                editLayout.setOnClickListener {
                    //点击地址，进入编辑地址页
                    val intent = Intent(activity, AddressAddActivity::class.java)
                    val bundle = Bundle()
                    // AddressAddActivity reads the bean back under this same "address" key to
                    // pre-fill its form.
                    bundle.putParcelable("address", item)
                    intent.putExtras(bundle)
                    startActivity(intent)
                }
            }
        }
        addressRecycler.adapter = mAdapter
        //添加新地址
        addAddressTv.setOnClickListener {
            startActivity(Intent(activity,AddressAddActivity::class.java))
        }
        //获取地址列表
        val jObj = CommonJson.getPublicPara()
        ModelSuperImpl.netWork().gankPost(ParamsBuilder.build().type(ResponModel::class.java)
            .json(jObj.toString()).context(this)
            .command(24),
            "/api/user/getUserAddress") { commond, result ->
            Log.i("---42342342423423----",result.toString())
            // Serializing the generically parsed result back to JSON and reading it with a
            // TypeToken turns it into typed AddressBean objects.
            var json = Gson().toJson(result)
            val list = Gson().fromJson(json, object : TypeToken<List<AddressBean>>() {}.type) as List<AddressBean>
            // addAll appends the new items, so any items already in the list are kept.
            resultData.addAll(list)
            mAdapter?.notifyDataSetChanged()
        }

    }
}
