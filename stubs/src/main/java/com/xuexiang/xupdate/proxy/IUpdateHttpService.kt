// Stand-in for XUpdate's IUpdateHttpService (com.xuexiang.xupdate), written from this app's
// callers (OKHttpUpdateHttpService): the network side the update check asks and downloads through.
package com.xuexiang.xupdate.proxy

import java.io.File

interface IUpdateHttpService {

    fun asyncGet(url: String, params: Map<String, Any>, callBack: Callback)

    fun asyncPost(url: String, params: Map<String, Any>, callBack: Callback)

    fun download(url: String, path: String, fileName: String, callback: DownloadCallback)

    fun cancelDownload(url: String)

    /** Receives the update-check answer as a JSON string. */
    interface Callback {
        fun onSuccess(result: String)
    }

    /** Receives the progress and the outcome of a download. */
    interface DownloadCallback {
        fun onStart()
        fun onProgress(progress: Float, total: Long)
        fun onSuccess(file: File)
        fun onError(throwable: Throwable)
    }
}
