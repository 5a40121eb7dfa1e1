/*
 * Holds a notification's content text, which may be null.
 */
package com.garrotec.duoshua.entity

data class NotifyDetailsBean(
    val content: String?
)
