/*
 * Holds one carousel item: image URL, link type and link parameter.
 */
package com.garrotec.duoshua.entity

data class BannerData(
    val id: Int,
    val linkType: Int, //	链接类型
    val linkParam: String,
    val imgUrl: String//	轮播图地址
)
