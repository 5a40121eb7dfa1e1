/*
 * One video comment with its replies; like, author and count fields are mutable for in-place
 * updates.
 */
package com.garrotec.duoshua.entity

data class CommentBean(
    val add_time: String,
    val content: String,
    val id: Int,
    var is_author: Int,
    var like_number: Int,
    val pid: Int,
    val reply: ArrayList<Reply>,
    val uid: Int,
    val vid: Int,
    val nickname: String,
    val avatar: String,
    var is_like: Int,
    var comment_sum: Int
)
