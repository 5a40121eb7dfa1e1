// Stand-in for the Tencent LiteAV player's config com.tencent.rtmp.TXVodPlayConfig, from the app's calls only.
// The stand-in player caches nothing; the values are only kept.
package com.tencent.rtmp

class TXVodPlayConfig {
    private var cacheFolderPath: String? = null
    private var maxCacheItems = 0

    fun setCacheFolderPath(path: String?) {
        cacheFolderPath = path
    }

    fun setMaxCacheItems(count: Int) {
        maxCacheItems = count
    }
}
