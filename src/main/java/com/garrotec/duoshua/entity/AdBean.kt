package com.garrotec.duoshua.entity

/**
 * 激励广告奖励
 */
data class AdBean(val ab_type: Int, val ad: Int, val integral: String, val name: String, val finsh: Int)
