package com.garrotec.duoshua.entity

/***
 *  广告是否结束
 */
data class AbIsFinsh(
    val type: Int
)
