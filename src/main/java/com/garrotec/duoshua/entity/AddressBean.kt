package com.garrotec.duoshua.entity

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 我获取的所有收货地址
 */
@Parcelize
data class AddressBean(
    val city: String,
    val detail: String,
    val district: String,
    val `is_default`: Int,
    val phone: String,
    val province: String,
    val real_name: String
) : Parcelable
