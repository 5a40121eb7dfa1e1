/*
 * Read-only record of a user's avatar, two names, numeric uid and status code.
 */
package com.garrotec.duoshua.entity

data class FocusInfo(
    val avatar: String,
    val name: String,
    val nickname: String,
    val uid: Int,
    val status: Int
)
