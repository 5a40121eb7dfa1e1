// Stand-in for XUpdate (com.xuexiang.xupdate), written from this app's callers (App setup,
// HomeActivity, CustomUpdateParser): asks the registered IUpdateHttpService for the update answer,
// hands it to the IUpdateParser, and when a newer version is offered shows a prompt whose accept
// downloads the package through the http service's download().
package com.xuexiang.xupdate

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.TextView
import com.xuexiang.xupdate.entity.UpdateEntity
import com.xuexiang.xupdate.proxy.IUpdateHttpService
import com.xuexiang.xupdate.proxy.IUpdateParser
import java.io.File

/**
 * Keeps the context and http service given to init. Builder.update posts to the update URL with no
 * parameters and passes the answer to the parser; a parse error is only logged. When an update is
 * offered, a prompt is shown on the main thread, and accepting it downloads the package under a
 * progress dialog.
 */
object XUpdate {
    private var appContext: Context? = null
    private var httpService: IUpdateHttpService? = null

    /** Set once at app start: the context getContext() returns and the service every check uses. */
    @JvmStatic
    fun init(context: Context, updateHttpService: IUpdateHttpService) {
        appContext = context.applicationContext ?: context
        httpService = updateHttpService
    }

    @JvmStatic
    fun getContext(): Context = appContext ?: throw IllegalStateException("XUpdate.init was not called")

    @JvmStatic
    fun newBuild(context: Context?): Builder = Builder(context)

    class Builder internal constructor(private val context: Context?) {
        private var url = ""
        private var parser: IUpdateParser? = null

        fun updateUrl(updateUrl: String): Builder {
            url = updateUrl
            return this
        }

        // The flag is ignored, so the check runs on any network, unlike XUpdate, which with true
        // checks only on Wi-Fi.
        fun isWifiOnly(isWifiOnly: Boolean): Builder {
            return this
        }

        fun updateParser(updateParser: IUpdateParser): Builder {
            parser = updateParser
            return this
        }

        fun update() {
            val ctx = context ?: return
            val service = httpService ?: throw IllegalStateException("XUpdate.init was not called")
            service.asyncPost(url, emptyMap(), object : IUpdateHttpService.Callback {
                override fun onSuccess(result: String) {
                    val entity = try {
                        parser?.parseJson(result)
                    } catch (e: Exception) {
                        Log.e("XUpdate", "update answer not parsed", e)
                        null
                    }
                    if (entity != null && entity.hasUpdateValue) {
                        onMain { showPrompt(ctx, service, entity) }
                    }
                }
            })
        }

        private fun showPrompt(ctx: Context, service: IUpdateHttpService, entity: UpdateEntity) {
            if (ctx is Activity && (ctx.isFinishing || ctx.isDestroyed)) return
            val message = StringBuilder()
            if (entity.sizeValue > 0) message.append("大小：").append(entity.sizeValue).append("KB\n")
            message.append(entity.updateContentValue ?: "")
            val builder = AlertDialog.Builder(ctx)
                .setTitle("发现新版本 " + (entity.versionNameValue ?: entity.versionCodeValue.toString()))
                .setMessage(message.toString())
                .setCancelable(!entity.forceValue)
                .setPositiveButton("立即更新") { _, _ -> download(ctx, service, entity) }
            if (!entity.forceValue) builder.setNegativeButton("以后再说", null)
            builder.show()
        }

        private fun download(ctx: Context, service: IUpdateHttpService, entity: UpdateEntity) {
            val url = entity.downloadUrlValue ?: return
            val dir = ctx.getExternalFilesDir(null) ?: ctx.filesDir
            var fileName = url.substringBefore('?').substringAfterLast('/')
            if (fileName.isEmpty()) fileName = "update_" + entity.versionCodeValue + ".apk"
            val progressText = TextView(ctx)
            progressText.setPadding(48, 32, 48, 32)
            progressText.text = "下载中 0%"
            val progressDialog = AlertDialog.Builder(ctx)
                .setTitle("正在更新")
                .setView(progressText)
                .setCancelable(!entity.forceValue)
                .show()
            service.download(url, dir.absolutePath, fileName, object : IUpdateHttpService.DownloadCallback {
                override fun onStart() {
                    onMain { progressText.text = "下载中 0%" }
                }

                override fun onProgress(progress: Float, total: Long) {
                    onMain { progressText.text = "下载中 " + (progress * 100).toInt() + "%" }
                }

                // The file is only shown, not installed, unlike XUpdate, which starts installing
                // the package after the download.
                override fun onSuccess(file: File) {
                    onMain { progressText.text = "下载完成：" + file.absolutePath }
                }

                override fun onError(throwable: Throwable) {
                    onMain {
                        progressText.text = "下载失败：" + throwable.message
                        progressDialog.setCancelable(true)
                    }
                }
            })
        }

        private fun onMain(block: () -> Unit) {
            if (Looper.myLooper() == Looper.getMainLooper()) block() else Handler(Looper.getMainLooper()).post(block)
        }
    }
}
