/*
 * Minimal immutable pair of a numeric id and a title string.
 */
package com.garrotec.duoshua.entity

data class Hot(
    val id: Int,
    val title: String
)
