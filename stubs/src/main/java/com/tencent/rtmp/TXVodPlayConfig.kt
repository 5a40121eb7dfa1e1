// Stand-in for the Tencent LiteAV player's config com.tencent.rtmp.TXVodPlayConfig, from the app's calls only.
// The stand-in player caches nothing, so the values are not kept.
package com.tencent.rtmp

class TXVodPlayConfig {
    fun setCacheFolderPath(path: String?) {
    }

    fun setMaxCacheItems(count: Int) {
    }
}
