package com.garrotec.duoshua.entity

/**
 *  实名认证页面信息接口
 */
data class AliRenZheng(
    val CertifyId: String,
)
