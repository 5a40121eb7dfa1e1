/*
 * Carries a money amount and Int flags for real-name auth, payment and ID-card upload.
 */
package com.garrotec.duoshua.entity

data class RenZhengBean(
    // 是否已实名
    val is_auth: Int,
    val money: Double,
    // 是否已支付
    val is_pay: Int,
    // 是否已上传身份证
    val id_card_had_auth: Int,
)
