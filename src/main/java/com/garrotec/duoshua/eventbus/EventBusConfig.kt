/*
 * String keys for event types; each value is its constant's name in lower case, for example
 * UPDATE_USER is "update_user".
 */
package com.garrotec.duoshua.eventbus

object EventBusConfig {
    const val UPDATE_USER = "update_user"
    const val MAIN_VIDEO_PALY_SWITCH_STATUS = "main_video_paly_switch_status"
    const val MAIN_VIDEO_PALY_SWITCH_STATUS_UPDATE = "main_video_paly_switch_status_update"
    const val MAIN_VIDEO_PALY_SWITCH_STATUS_ASK = "main_video_paly_switch_status_ask"
    const val MAIN_VIDEO_PALY_SWITCH_STATUS_ASK_HOME = "main_video_paly_switch_status_ask_home"
}
