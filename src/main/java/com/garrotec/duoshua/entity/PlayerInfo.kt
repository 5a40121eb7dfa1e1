package com.garrotec.duoshua.entity

import com.tencent.rtmp.TXVodPlayer
import com.tencent.rtmp.ui.TXCloudVideoView

/**
 * One pager page's player: its URL, player, view, review status and adapter position.
 */
class PlayerInfo {
    var playURL: String? = null
    lateinit var vodPlayer: TXVodPlayer
    var playerView: TXCloudVideoView? = null
    var reviewstatus: Int = 0
    var pos: Int = 0
    var isBegin: Boolean = false
}
