/*
 * Event payload made of a type string and a pause flag.
 */
package com.garrotec.duoshua.eventbus

data class EventBusMessage(
    val type: String,
    val pause: Boolean
)
