/*
 * Immutable value holder for one version record: version code and name, download link, type fields
 * and creation/update times, with generated equality and copy.
 */
package com.garrotec.duoshua.entity

data class CustomResult(
    val createdTime: String,
    val downloadUrl: String,
    val timestamp: Int,
    val type: Int,
    val updateType: String,
    val updatedTime: String,
    val versionCode: Int,
    val versionInfo: String,
    val versionName: String
)
