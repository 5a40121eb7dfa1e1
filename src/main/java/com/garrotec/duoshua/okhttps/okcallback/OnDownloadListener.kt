package com.garrotec.duoshua.okhttps.okcallback

import java.io.File

/** Callbacks of an EasyOk download, all on the main thread. */
interface OnDownloadListener {
    /** Percentage 0..100 of the file written so far. */
    fun onDownloading(progress: Int)
    fun onDownloadSuccess(file: File)
    fun onDownloadFailed(error: String)
}
