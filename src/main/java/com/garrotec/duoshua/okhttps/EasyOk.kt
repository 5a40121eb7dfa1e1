/*
 * Builds and runs HTTP requests on one OkHttpClient shared through the EasyOk singleton. get, post
 * and upload return a RequestBuilder whose build() turns its options into an OkHttp Request, plus
 * an offline cache copy for GETs, inside a RequestCall. enqueue sends that call asynchronously,
 * retries failures, falls back to the cache and then reports. An in-flight map keyed by tag plus
 * url is shared by all calls and counts running requests, so onlyOneNet can drop duplicates.
 * download returns a DownloadBuilder whose DownloadCall streams the body into a file and can
 * continue a partial one. onBefore runs on the caller's thread and onSuccess on OkHttp's callback
 * thread, while onError, onAfter, progress and all download events are posted to the main thread.
 */
package com.garrotec.duoshua.okhttps

import android.os.Handler
import android.os.Looper
import android.util.Pair
import com.garrotec.duoshua.okhttps.okcallback.OnDownloadListener
import com.garrotec.duoshua.okhttps.okcallback.ResultCall
import okhttp3.CacheControl
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.BufferedSink
import okio.Okio
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Small request layer over OkHttp: get / post / upload / download builders, callbacks delivered
 * through a Handler on the main thread.
 */
class EasyOk private constructor() {

    /**
     * Main-thread Handler that every posted callback goes through; getmDelivery hands it out.
     */
    private val delivery = Handler(Looper.getMainLooper())

    /**
     * Shared by every RequestCall and DownloadCall, so they share one connection pool and one
     * response cache. Timeouts are 15 s to connect and 30 s to read or write, and the disk cache
     * in the temp directory holds 10 × 1024 × 1024 = 10,485,760 bytes.
     */
    internal val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .cache(okhttp3.Cache(File(System.getProperty("java.io.tmpdir"), "easyok-cache"), 10L * 1024 * 1024))
        .addNetworkInterceptor { chain ->
            // A GET asked to be cached for cacheOnlineTime seconds: store the answer for that long.
            val request = chain.request()
            val response = chain.proceed(request)
            // maxAgeSeconds is -1 when the request carries no max-age, so only GETs built with
            // cacheOnlineTime > 0 reach the rewrite.
            val maxAge = request.cacheControl().maxAgeSeconds()
            if (request.method() == "GET" && maxAge > 0) {
                response.newBuilder().removeHeader("Pragma")
                    .header("Cache-Control", "public, max-age=$maxAge").build()
            } else {
                // Every other response keeps the server's headers untouched.
                response
            }
        }
        .build()

    // Requests in flight, counted by tag + url, for onlyOneNet.
    private val inFlight = HashMap<String, Int>()

    fun getmDelivery(): Handler = delivery

    companion object {
        /**
         * Created on first use; lazy's default mode is synchronized, so threads racing here all
         * get one instance.
         */
        private val sInstance by lazy { EasyOk() }

        @JvmStatic
        fun getInstance(): EasyOk = sInstance

        /**
         * Each call starts a fresh builder, so no options carry over between requests.
         */
        @JvmStatic
        fun get(): RequestBuilder = RequestBuilder(RequestBuilder.GET)

        @JvmStatic
        fun post(): RequestBuilder = RequestBuilder(RequestBuilder.POST)

        @JvmStatic
        fun upload(): RequestBuilder = RequestBuilder(RequestBuilder.UPLOAD)

        @JvmStatic
        fun download(): DownloadBuilder = DownloadBuilder()
    }

    /**
     * Reserves a slot for key and refuses only when onlyOneNet is set and the key already has a
     * running request of either kind. Example: a plain call is running on key K (count 1); an
     * onlyOneNet call on K returns false, while a second plain call raises the count to 2.
     */
    private fun begin(key: String, onlyOneNet: Boolean): Boolean = synchronized(inFlight) {
        val count = inFlight[key] ?: 0
        if (onlyOneNet && count > 0) return false
        inFlight[key] = count + 1
        true
    }

    /**
     * Releases one slot and removes the entry at zero, so the map holds only keys with running
     * requests; a missing key counts as 1 and is just removed, so no count goes negative.
     */
    private fun finish(key: String) = synchronized(inFlight) {
        val count = (inFlight[key] ?: 1) - 1
        if (count > 0) inFlight[key] = count else inFlight.remove(key)
    }

    /**
     * build() reads the options once, so setters called afterwards do not change a RequestCall
     * that is already built.
     */
    class RequestBuilder internal constructor(private val kind: Int) {
        companion object {
            internal const val GET = 0
            internal const val POST = 1
            internal const val UPLOAD = 2
        }

        /**
         * Must be set to a valid URL: GET throws when HttpUrl cannot parse it, and POST and upload
         * pass it to Request.Builder.url, which throws IllegalArgumentException for a bad one, the
         * empty default included.
         */
        private var url: String = ""
        private var tag: String? = null
        private var headers: Map<String, String>? = null
        private var params: Map<String, String>? = null
        private var json: String? = null
        /**
         * Upload parts: each Pair gives a form field name and the file sent under that name.
         */
        private var files: Array<out Pair<String, File>> = emptyArray()
        /**
         * Seconds a cached GET answer may be stale and still be used once every network attempt
         * has failed.
         */
        private var cacheOfflineTime = 0
        /**
         * Seconds a GET answer is cached and reused without going to the network.
         */
        private var cacheOnlineTime = 0
        private var onlyOneNet = false
        /**
         * Extra attempts after the first; 0 means a single attempt.
         */
        private var tryAgainCount = 0

        fun url(url: String): RequestBuilder = apply { this.url = url }
        fun tag(tag: String?): RequestBuilder = apply { this.tag = tag }
        fun headers(headers: Map<String, String>?): RequestBuilder = apply { this.headers = headers }
        fun params(params: Map<String, String>?): RequestBuilder = apply { this.params = params }
        fun json(json: String?): RequestBuilder = apply { this.json = json }
        fun files(vararg files: Pair<String, File>): RequestBuilder = apply { this.files = files }
        fun cacheOfflineTime(seconds: Int): RequestBuilder = apply { cacheOfflineTime = seconds }
        fun cacheOnlineTime(seconds: Int): RequestBuilder = apply { cacheOnlineTime = seconds }
        fun onlyOneNet(onlyOneNet: Boolean): RequestBuilder = apply { this.onlyOneNet = onlyOneNet }
        fun tryAgainCount(count: Int): RequestBuilder = apply { tryAgainCount = count }

        fun build(): RequestCall {
            val builder = Request.Builder().tag(tag)
            headers?.forEach { (name, value) -> builder.addHeader(name, value) }
            when (kind) {
                GET -> {
                    // Params are appended as encoded query parameters after any query the URL
                    // already has.
                    val httpUrl = requireNotNull(HttpUrl.parse(url)) { "bad url: $url" }.newBuilder()
                    params?.forEach { (name, value) -> httpUrl.addQueryParameter(name, value) }
                    builder.url(httpUrl.build()).get()
                    if (cacheOnlineTime > 0) {
                        // This max-age on the request is what the network interceptor copies onto
                        // the answer.
                        builder.cacheControl(CacheControl.Builder().maxAge(cacheOnlineTime, TimeUnit.SECONDS).build())
                    }
                }
                POST -> {
                    // A JSON body wins: params are sent as a form only when json is null, and a
                    // null params map gives an empty form.
                    val body = json?.let { RequestBody.create(MediaType.parse("application/json; charset=utf-8"), it) }
                        ?: FormBody.Builder().apply { params?.forEach { (name, value) -> add(name, value) } }.build()
                    builder.url(url).post(body)
                }
                else -> {
                    // Multipart form: each param becomes a text field, then each file becomes a
                    // part with its own file name and an octet-stream type.
                    val multipart = MultipartBody.Builder().setType(MultipartBody.FORM)
                    params?.forEach { (name, value) -> multipart.addFormDataPart(name, value) }
                    for (pair in files) {
                        multipart.addFormDataPart(
                            pair.first, pair.second.name,
                            RequestBody.create(MediaType.parse("application/octet-stream"), pair.second)
                        )
                    }
                    builder.url(url).post(multipart.build())
                }
            }
            // Only GETs get an offline twin, the same request asking OkHttp for a cached answer at
            // most cacheOfflineTime seconds stale and never the network. Its cacheControl call
            // replaces the max-age header set above.
            val offline = if (kind == GET && cacheOfflineTime > 0) {
                builder.build().newBuilder().cacheControl(
                    CacheControl.Builder().onlyIfCached().maxStale(cacheOfflineTime, TimeUnit.SECONDS).build()
                ).build()
            } else {
                null
            }
            // The in-flight key is tag + url, with a null tag read as empty; for example tag "t"
            // and url "u" give "tu". Only uploads report progress.
            return RequestCall(builder.build(), offline, (tag ?: "") + url, onlyOneNet, tryAgainCount, kind == UPLOAD)
        }
    }

    class RequestCall internal constructor(
        private val request: Request,
        private val offlineRequest: Request?,
        private val key: String,
        private val onlyOneNet: Boolean,
        private val tryAgainCount: Int,
        private val reportUpload: Boolean
    ) {
        fun enqueue(callback: ResultCall) {
            val easyOk = getInstance()
            // With onlyOneNet, a second request with the same tag and url while one is running is dropped.
            if (!easyOk.begin(key, onlyOneNet)) return
            // If onBefore throws, the slot is released before rethrowing, so the key is not left
            // blocked for onlyOneNet.
            try {
                callback.onBefore()
            } catch (e: RuntimeException) {
                easyOk.finish(key)
                throw e
            }
            // Only uploads are wrapped for progress; the first attempt is number 0.
            val sent = if (reportUpload) withProgress(request, callback) else request
            send(sent, callback, 0)
        }

        /**
         * Returns a copy whose body counts bytes as OkHttp writes them and posts the fraction
         * sent, from 0 to 1, to the main thread; a request without a body comes back unchanged.
         * Example: a 1,000-byte body written as 400, 400 and 200 bytes posts 0.4, 0.8 and 1.0.
         */
        private fun withProgress(request: Request, callback: ResultCall): Request {
            val body = request.body() ?: return request
            val counting = object : RequestBody() {
                override fun contentType(): MediaType? = body.contentType()
                override fun contentLength(): Long = body.contentLength()
                override fun writeTo(sink: BufferedSink) {
                    // written is local to writeTo, so a retry that writes the body again counts
                    // from 0.
                    val total = contentLength()
                    var written = 0L
                    val forwarding = object : okio.ForwardingSink(sink) {
                        override fun write(source: okio.Buffer, byteCount: Long) {
                            super.write(source, byteCount)
                            written += byteCount
                            // An unknown (-1) or zero length posts no progress, which also avoids
                            // dividing by zero.
                            if (total > 0) {
                                val progress = written.toFloat() / total
                                // One post per write call, so a large body sends many updates.
                                getInstance().delivery.post { callback.inProgress(progress) }
                            }
                        }
                    }
                    val buffered = Okio.buffer(forwarding)
                    body.writeTo(buffered)
                    // Flushing pushes the last buffered bytes through the counting sink; without
                    // it the tail is not written and the final progress is never posted.
                    buffered.flush()
                }
            }
            // post() keeps POST as the method and only swaps in the counting body; every upload is
            // built as a POST.
            return request.newBuilder().post(counting).build()
        }

        /**
         * One asynchronous attempt; attempt counts the retries already made.
         */
        private fun send(request: Request, callback: ResultCall, attempt: Int) {
            val easyOk = getInstance()
            easyOk.client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    failed(request, callback, attempt, e.message ?: e.toString())
                }

                override fun onResponse(call: Call, response: Response) {
                    val body = try {
                        // use closes the response in every case. A successful status yields the
                        // body text, or "" when there is no body, and any other status yields
                        // null.
                        response.use { if (it.isSuccessful) it.body()?.string() ?: "" else null }
                    } catch (e: IOException) {
                        failed(request, callback, attempt, e.message ?: e.toString())
                        return
                    }
                    if (body == null) {
                        // A non-2xx status goes the same way as a network failure, so it is
                        // retried as well; a 500 reports "HTTP 500 " followed by the reason
                        // phrase.
                        failed(request, callback, attempt, "HTTP " + response.code() + " " + response.message())
                        return
                    }
                    // The slot is freed before onSuccess, so a request started from inside
                    // onSuccess is not dropped by onlyOneNet.
                    easyOk.finish(key)
                    try {
                        // Runs on OkHttp's callback thread, not the main thread, so view changes
                        // made here must be moved to the main thread.
                        callback.onSuccess(body)
                    } finally {
                        // Posted in finally, so onAfter still comes when onSuccess throws.
                        easyOk.delivery.post { callback.onAfter() }
                    }
                }
            })
        }

        private fun failed(request: Request, callback: ResultCall, attempt: Int, message: String) {
            val easyOk = getInstance()
            // Resends the same request up to tryAgainCount times; with 2, attempts 0, 1 and 2 run
            // before giving up, three in all.
            if (attempt < tryAgainCount) {
                send(request, callback, attempt + 1)
                return
            }
            // Offline: a GET with cacheOfflineTime falls back to a cached answer that old at most.
            if (offlineRequest != null && request !== offlineRequest) {
                // The offline request starts at attempt tryAgainCount so it is tried only once,
                // and the identity check stops a second fallback when it fails too. When nothing
                // fresh enough is cached, OkHttp answers 504, which lands back here.
                send(offlineRequest, callback, tryAgainCount)
                return
            }
            easyOk.finish(key)
            // onError and onAfter are posted as one block, so onAfter always follows onError on
            // the main thread.
            easyOk.delivery.post {
                callback.onError(message)
                callback.onAfter()
            }
        }
    }

    /**
     * path and fileName must both be set before build().
     */
    class DownloadBuilder internal constructor() {
        private var url: String = ""
        private var tag: String? = null
        private var path: String? = null
        private var fileName: String? = null
        private var resume = false

        fun url(url: String): DownloadBuilder = apply { this.url = url }
        fun tag(tag: String?): DownloadBuilder = apply { this.tag = tag }
        fun path(path: String?): DownloadBuilder = apply { this.path = path }
        fun fileName(fileName: String?): DownloadBuilder = apply { this.fileName = fileName }
        fun resume(resume: Boolean): DownloadBuilder = apply { this.resume = resume }

        /**
         * requireNotNull throws IllegalArgumentException when path or fileName is missing.
         */
        fun build(): DownloadCall = DownloadCall(url, tag, File(requireNotNull(path), requireNotNull(fileName)), resume)
    }

    /**
     * Downloads bypass the in-flight map, so they have no retries and no onlyOneNet check.
     */
    class DownloadCall internal constructor(
        private val url: String,
        private val tag: String?,
        private val file: File,
        private val resume: Boolean
    ) {
        fun enqueue(listener: OnDownloadListener) {
            val easyOk = getInstance()
            // With resume, an existing partial file is continued from its current length.
            val start = if (resume && file.exists()) file.length() else 0L
            val builder = Request.Builder().url(url).tag(tag)
            // For example, a 5,000-byte partial file sends Range: bytes=5000-.
            if (start > 0) builder.header("Range", "bytes=$start-")
            easyOk.client.newCall(builder.build()).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    val message = e.message ?: e.toString()
                    easyOk.delivery.post { listener.onDownloadFailed(message) }
                }

                override fun onResponse(call: Call, response: Response) {
                    try {
                        response.use {
                            if (!it.isSuccessful) throw IOException("HTTP " + it.code() + " " + it.message())
                            val body = requireNotNull(it.body())
                            // Bytes are appended only when the server answered 206 Partial
                            // Content; a 200 means the whole file was sent, so the file is
                            // rewritten from the start.
                            val append = start > 0 && it.code() == 206
                            val done = if (append) start else 0L
                            // total is the full file size, or -1 when the length is unknown.
                            // Example: resuming at 5,000 with a 15,000-byte 206 body gives 20,000,
                            // so 10,000 bytes written reads as 50%.
                            val total = if (body.contentLength() >= 0) done + body.contentLength() else -1L
                            // The mkdirs result is not checked, so a failure shows up when the
                            // file is opened and ends in onDownloadFailed.
                            file.parentFile?.mkdirs()
                            var written = done
                            var lastPercent = -1
                            FileOutputStream(file, append).use { out ->
                                val input = body.byteStream()
                                val buffer = ByteArray(8192)
                                while (true) {
                                    val read = input.read(buffer)
                                    if (read == -1) break
                                    out.write(buffer, 0, read)
                                    written += read
                                    if (total > 0) {
                                        val percent = (written * 100 / total).toInt()
                                        // A percent is posted only when it changes, so the
                                        // listener gets at most one update per percent.
                                        if (percent != lastPercent) {
                                            lastPercent = percent
                                            easyOk.delivery.post { listener.onDownloading(percent) }
                                        }
                                    }
                                }
                            }
                        }
                        // Success is posted only after the stream and the response are closed.
                        easyOk.delivery.post { listener.onDownloadSuccess(file) }
                    } catch (e: Exception) {
                        val message = e.message ?: e.toString()
                        easyOk.delivery.post { listener.onDownloadFailed(message) }
                    }
                }
            })
        }
    }
}
