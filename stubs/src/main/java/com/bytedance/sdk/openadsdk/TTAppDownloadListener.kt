// Stand-in for the Pangle (CSJ) ad SDK's app-download listener (com.bytedance.sdk.openadsdk), from the app's calls only.
package com.bytedance.sdk.openadsdk

interface TTAppDownloadListener {
    fun onIdle()
    fun onDownloadActive(totalBytes: Long, currBytes: Long, fileName: String, appName: String)
    fun onDownloadPaused(totalBytes: Long, currBytes: Long, fileName: String, appName: String)
    fun onDownloadFailed(totalBytes: Long, currBytes: Long, fileName: String, appName: String)
    fun onDownloadFinished(totalBytes: Long, fileName: String, appName: String)
    fun onInstalled(fileName: String, appName: String)
}
