// Stand-in for okhttputils' FileCallBack (com.zhy.http.okhttp.callback), written from this app's
// caller (OKHttpUpdateHttpService.download): receives a download saved as destFileDir/destFileName,
// its progress, or its failure, on the main thread.
package com.zhy.http.okhttp.callback

import java.io.File
import okhttp3.Call
import okhttp3.Request

abstract class FileCallBack(val destFileDir: String, val destFileName: String) {

    /** Called before the request is sent. */
    open fun onBefore(request: Request, id: Int) {}

    /** progress goes from 0 to 1; total is the body length in bytes (-1 when unknown). */
    abstract fun inProgress(progress: Float, total: Long, id: Int)

    abstract fun onError(call: Call, e: Exception, id: Int)

    abstract fun onResponse(response: File, id: Int)
}
