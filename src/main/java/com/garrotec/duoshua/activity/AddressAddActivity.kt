/*
 * A form screen for adding or editing a shipping address. When started with an "address" extra it
 * pre-fills every field from that bean. The region is kept in the province, city and district
 * properties, which the city picker overwrites, while the switch keeps is_default at 0 or 1. On
 * submit, the four text fields are checked in order and a JSON body is built from the common
 * parameters plus the form values. It is posted to the edit-address endpoint, and the screen
 * closes when the callback runs.
 */
package com.garrotec.duoshua.activity

import android.content.Context
import android.graphics.Color
import android.view.inputmethod.InputMethodManager
import com.garrotec.duoshua.R
import com.garrotec.duoshua.base.BaseActivity
import com.garrotec.duoshua.entity.AddressBean
import com.garrotec.duoshua.okhttps.CommonJson
import com.garrotec.duoshua.okhttps.ModelSuperImpl
import com.garrotec.duoshua.okhttps.builder.ParamsBuilder
import com.garrotec.duoshua.okhttps.builder.ResponModel
import com.garrotec.duoshua.utils.ToastUtils
import com.lljjcoder.citypickerview.widget.CityPicker
import kotlinx.android.synthetic.main.activity_address_add.*

/**
 * 添加地址
 */
class AddressAddActivity : BaseActivity() {

    override fun layout(): Int {
        return R.layout.activity_address_add
    }

    //数据
    var province: String? = null
    // province, city and district stay null until an existing address is loaded or the picker
    // returns a choice.
    var city: String? = null
    var district: String? = null
    // 0 means not default and 1 means default; the switch listener keeps it to these two values.
    var is_default = 0
    var addressDefault: AddressBean? = null

    override fun initView() {
        addressDefault = intent.getParcelableExtra<AddressBean>("address")
        if (addressDefault != null) {
            nameEt.setText(addressDefault?.real_name)
            mobileEt.setText(addressDefault?.phone)
            // The shown region is also what the request sends until the picker replaces it.
            addressTv.setText("${addressDefault?.province}${addressDefault?.city}${addressDefault?.district}")
            province = addressDefault?.province; city = addressDefault?.city; district = addressDefault?.district
            // Using `!!` is needed because addressDefault is a mutable property, so the null check
            // above does not smart-cast it.
            is_default = addressDefault!!.is_default
            detailEt.setText(addressDefault?.detail)
            // Any non-zero is_default checks the switch. The change listener is attached only
            // later in initView, so this pre-fill does not pass through it.
            if (addressDefault?.is_default==0){
                tool_switch.setChecked(false)
            }else {
                tool_switch.setChecked(true)
            }

        }
        title_tv.setText("地址管理")
        //点击返回按钮
        back.setOnClickListener {
            finish()
        }
        //点击选择地区
        addressTv.setOnClickListener {
            //隐藏键盘
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Closing the keyboard with the address view's window token keeps it from covering the
            // picker that opens next.
            imm.hideSoftInputFromWindow(addressTv.windowToken, 0)
            //弹出地区选择器
            showPickerView()
        }
        //设置是否为默认地址
        tool_switch.setOnCheckedChangeListener { buttonView, isChecked ->
            is_default = if (isChecked) 1 else 0
        }
        //添加新地址
        addAddressTv.setOnClickListener {
            val nameStr = nameEt.text.toString()
            val mobileStr = mobileEt.text.toString()
            val addressStr = addressTv.text.toString()
            val detailStr = detailEt.text.toString()
            // Only empty text is rejected, so a field holding just spaces passes. The first empty
            // field shows its toast and stops the submit.
            if (nameStr.isEmpty()) {
                ToastUtils.showToast("请填写收货人姓名")
                return@setOnClickListener
            }
            if (mobileStr.isEmpty()) {
                ToastUtils.showToast("请填写收货人手机号")
                return@setOnClickListener
            }
            if (addressStr.isEmpty()) {
                ToastUtils.showToast("请选择省市区县")
                return@setOnClickListener
            }
            if (detailStr.isEmpty()) {
                ToastUtils.showToast("请输入详细地址")
                return@setOnClickListener
            }
            // jObj is handled as nullable; if it is null, every put is skipped and the request
            // body becomes the text "null".
            val jObj = CommonJson.getPublicPara()
            jObj?.put("real_name", nameStr)
            jObj?.put("phone", mobileStr)
            jObj?.put("province", province)
            jObj?.put("city", city)
            jObj?.put("district", district)
            jObj?.put("detail", detailStr)
            jObj?.put("is_default", is_default)
            // The callback ignores the returned data: it shows the saved toast and closes the
            // form.
            ModelSuperImpl.netWork().gankPost(ParamsBuilder.build().type(ResponModel::class.java)
                .json(jObj.toString()).context(this)
                .command(23), "/api/user/editUserAddress"
            ) { commond, result ->
                ToastUtils.showToast("保存成功")
                finish()
            }
        }
    }


    // Builds a new picker on every tap and attaches the listener after show(); the listener only
    // fires once the user confirms a choice.
    private fun showPickerView() {
        //设置省市区
        val cityPicker = CityPicker.Builder(activity).textSize(14)
            .title("地址选择")
            .titleBackgroundColor("#FFFFFF")
            .confirTextColor("#696969")
            .cancelTextColor("#696969")
            .textColor(Color.parseColor("#000000"))
            .provinceCyclic(true)
            .cityCyclic(false)
            .districtCyclic(false)
            .visibleItemsCount(7)
            .itemPadding(10)
            .onlyShowProvinceAndCity(false)
            .build()
        cityPicker.show()
        //监听方法，获取选择结果
        cityPicker.setOnCityItemClickListener { array ->
            province = array[0]
            city = array[1]
            district = array[2]
            val code = array[3]
            //省份，城市，区县，邮编
            addressTv.setText("" + province+city+district)
        }
    }
}
