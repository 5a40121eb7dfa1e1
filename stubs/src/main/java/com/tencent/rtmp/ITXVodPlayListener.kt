// Stand-in for the Tencent LiteAV player's listener com.tencent.rtmp.ITXVodPlayListener, from the app's calls only.
package com.tencent.rtmp

import android.os.Bundle

interface ITXVodPlayListener {
    fun onPlayEvent(player: TXVodPlayer, event: Int, param: Bundle)
    fun onNetStatus(player: TXVodPlayer, status: Bundle)
}
