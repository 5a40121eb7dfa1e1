// Stand-in for Tencent UGCKit's com.tencent.qcloud.ugckit.module.upload.TXUGCPublish, from the app's calls
// only. publishMedia uploads the file with OkHttp as a multipart POST (fields "sign" and "file") to
// <base_url>/upload of the app's server (the stand-in server on this machine), which stores it and answers
// {"code":0,"url":"..."}; a non-zero code (e.g. a bad signature), a missing file or a failed request gives
// an empty mediaURL. Progress and the result reach the listener on the main thread.
package com.tencent.qcloud.ugckit.module.upload

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.garrotec.duoshua.utils.AppSettings
import com.tencent.qcloud.ugckit.module.upload.TXUGCPublishTypeDef.ITXMediaPublishListener
import com.tencent.qcloud.ugckit.module.upload.TXUGCPublishTypeDef.TXMediaPublishParam
import com.tencent.qcloud.ugckit.module.upload.TXUGCPublishTypeDef.TXMediaPublishResult
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.BufferedSink
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream
import java.io.IOException

class TXUGCPublish(context: Context) {
    private val handler = Handler(Looper.getMainLooper())
    private var listener: ITXMediaPublishListener? = null

    fun setListener(listener: ITXMediaPublishListener?) {
        this.listener = listener
    }

    /** Starts the upload; the listener gets the result. */
    fun publishMedia(param: TXMediaPublishParam) {
        val path = param.mediaPath
        val file = if (path.isNullOrEmpty()) null else File(path)
        if (file == null || !file.isFile) {
            complete(TXMediaPublishResult(""))
            return
        }
        val total = file.length()
        val fileBody = object : RequestBody() {
            override fun contentType(): MediaType? = MediaType.parse("application/octet-stream")

            override fun contentLength(): Long = total

            override fun writeTo(sink: BufferedSink) {
                val buffer = ByteArray(8192)
                var sent = 0L
                FileInputStream(file).use { input ->
                    while (true) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        sink.write(buffer, 0, n)
                        sent += n
                        val uploaded = sent
                        handler.post { listener?.onMediaPublishProgress(uploaded, total) }
                    }
                }
            }
        }
        val body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("sign", param.signature ?: "")
            .addFormDataPart("file", file.name, fileBody)
            .build()
        val request = Request.Builder()
            .url(AppSettings.get("base_url").trimEnd('/') + "/upload")
            .post(body)
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                complete(TXMediaPublishResult(""))
            }

            override fun onResponse(call: Call, response: Response) {
                val result = try {
                    val text = response.body()?.string() ?: ""
                    val json = JSONObject(text)
                    if (response.isSuccessful && json.optInt("code", -1) == 0) {
                        TXMediaPublishResult(json.optString("url"))
                    } else {
                        TXMediaPublishResult("")
                    }
                } catch (e: Exception) {
                    TXMediaPublishResult("")
                } finally {
                    response.close()
                }
                complete(result)
            }
        })
    }

    private fun complete(result: TXMediaPublishResult) {
        handler.post { listener?.onMediaPublishComplete(result) }
    }

    companion object {
        private val client = OkHttpClient()
    }
}
