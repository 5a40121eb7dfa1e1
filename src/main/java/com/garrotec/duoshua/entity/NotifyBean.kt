/*
 * Immutable record of a titled item with image, intro text, sort order and add time.
 */
package com.garrotec.duoshua.entity

data class NotifyBean(
    val add_time: String,
    val id: Int,
    val image: String,
    val intr: String,
    val sort: Int,
    val title: String
)
