/*
 * Holds a single status string, which may be null.
 */
package com.garrotec.duoshua.entity

data class TaskListBean(
    val status: String?
)
