/*
 * Pairs a video ID with its comment total, both mutable.
 */
package com.garrotec.duoshua.entity

data class CommentCountBean(
    var vid: Int,//	视频ID
    var comment_sum: Int
)
