/*
 * Serializable set of payment request fields; since "package" is a Kotlin keyword, Gson maps that
 * JSON key onto packageStr.
 */
package com.garrotec.duoshua.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class PayReqBean(
    val appid: String,
    val partnerid: String,
    val prepayid: String,
    val noncestr: String,
    val timestamp: String,
    @SerializedName("package")
    val packageStr: String,
    val sign: String
):Serializable
