package com.garrotec.duoshua.entity

// 定义数据类，表示回复（comment）的数据结构
data class Reply(
    // 评论发布的时间
    val add_time: String,

    // 评论内容
    val content: String,

    // 回复的唯一标识符
    val id: Int,

    // 是否是作者
    val is_author: Int,

    // 点赞数（该回复的点赞数量）
    val like_number: Int,

    // 父评论 ID，指示该回复是对哪个评论的回复
    val pid: Int,

    // 用户 ID，表示发布回复的用户 ID
    val uid: Int,

    // 视频 ID，表示该回复所属的视频 ID
    val vid: Int,

    // 用户昵称，回复者的昵称
    val nickname: String,

    // 用户头像 URL，回复者的头像
    val avatar: String,

    // 点赞状态
    var is_like: Int
)
