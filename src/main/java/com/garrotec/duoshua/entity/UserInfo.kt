/*
 * A user's profile and counters. Every field has a default, so it can be built with no arguments,
 * and only is_follow can be changed afterwards.
 */
package com.garrotec.duoshua.entity

data class UserInfo(
    val uid: Int = 0,
    val phone: String? = null,
    val account: String? = null,
    val nickname: String? = null,
    val avatar: String? = null,
    val phrase: String? = null,
    val sex: Int = 0,
    val full_name: String? = null,
    val id_card: String? = null,
    val praise_num: Int = 0,
    val follow_num: Int = 0,
    val fans_num: Int = 0,
    var is_follow: Int = 0
)
