package com.garrotec.duoshua.entity

// 定义数据类，用于表示支付状态的响应数据结构
data class PayStatusBean(

    // 响应码，表示请求的结果
    var code: Int ,

    // 响应消息，提供关于请求结果的描述信息
    var msg: String
)
