/*
 * User entry whose is_follow flag alone is mutable and defaults to 0.
 */
package com.garrotec.duoshua.entity

data class FocusMayLikeInfo(
    val nickname: String,
    val uid: Int,
    val avatar: String,
    var is_follow: Int = 0
)
