// Stand-in for okhttputils' OkHttpUtils (com.zhy.http.okhttp), written from this app's caller
// (OKHttpUpdateHttpService.download): get().url(url).build().execute(FileCallBack) downloads the
// url with OkHttp into the callback's file, reporting progress on the main thread.
package com.zhy.http.okhttp

import android.os.Handler
import android.os.Looper
import com.zhy.http.okhttp.callback.FileCallBack
import java.io.File
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Builds a GET request for the url, and execute enqueues it on one shared OkHttpClient. The body
 * is streamed into destFileDir/destFileName on OkHttp's thread, and the progress, the file or the
 * error is posted to the main thread.
 */
object OkHttpUtils {
    private val client = OkHttpClient()
    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun get(): GetBuilder = GetBuilder()

    class GetBuilder internal constructor() {
        private var url = ""

        fun url(url: String): GetBuilder {
            this.url = url
            return this
        }

        fun build(): RequestCall = RequestCall(Request.Builder().url(url).get().build())
    }

    class RequestCall internal constructor(private val request: Request) {

        fun execute(callback: FileCallBack) {
            val id = 0
            callback.onBefore(request, id)
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    mainHandler.post { callback.onError(call, e, id) }
                }

                override fun onResponse(call: Call, response: Response) {
                    try {
                        response.use {
                            if (!it.isSuccessful) throw IOException("HTTP " + it.code())
                            val body = it.body() ?: throw IOException("empty body")
                            val total = body.contentLength()
                            val dir = File(callback.destFileDir)
                            dir.mkdirs()
                            val file = File(dir, callback.destFileName)
                            var done = 0L
                            var lastPercent = -1
                            body.byteStream().use { input ->
                                file.outputStream().use { output ->
                                    val buffer = ByteArray(8192)
                                    while (true) {
                                        val read = input.read(buffer)
                                        if (read == -1) break
                                        output.write(buffer, 0, read)
                                        done += read
                                        // Progress is posted only when the whole percent changes,
                                        // and never when the length is unknown, unlike
                                        // okhttputils, which posts after each buffer read.
                                        if (total > 0) {
                                            val percent = (done * 100 / total).toInt()
                                            if (percent != lastPercent) {
                                                lastPercent = percent
                                                val progress = done.toFloat() / total
                                                mainHandler.post { callback.inProgress(progress, total, id) }
                                            }
                                        }
                                    }
                                }
                            }
                            mainHandler.post { callback.onResponse(file, id) }
                        }
                    } catch (e: Exception) {
                        mainHandler.post { callback.onError(call, e, id) }
                    }
                }
            })
        }
    }
}
