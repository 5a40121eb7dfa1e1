/*
 * Carries out the update library's network calls. asyncPost starts from the shared public
 * parameters, adds an app type, and posts them as JSON to the app-version endpoint without a
 * dialog. It hands the parsed response back to the callback as JSON text. download streams a file
 * with OkHttpUtils into the given directory and name, passing start, progress, error and success
 * on to the download callback.
 */
package com.garrotec.duoshua.okhttps

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.garrotec.duoshua.app.App
import com.garrotec.duoshua.entity.CustomResult
import com.garrotec.duoshua.okhttps.builder.ParamsBuilder
import com.garrotec.duoshua.okhttps.builder.ResponModel
import com.garrotec.duoshua.utils.CommonUtils
import com.xuexiang.xupdate.proxy.IUpdateHttpService
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.FileCallBack
import java.io.File
import java.util.TreeMap
import okhttp3.Call
import okhttp3.Request

class OKHttpUpdateHttpService : IUpdateHttpService {

    override fun asyncPost(
        url: String, params: Map<String, Any>, callBack: IUpdateHttpService.Callback
    ) {
        val jsonParams = CommonJson.getPublicPara()
        // Overwrites the versionName that getPublicPara set from the local version name with the
        // value from getVersionCode.
        jsonParams.put("versionName", CommonUtils.getVersionCode(App.mContext))
        jsonParams.put("apptype", "1103")
        ModelSuperImpl.netWork().gankPost(
            ParamsBuilder.build().isShowDialog(false)
                .type(object : TypeToken<ResponModel<CustomResult>>() {}.type).json(jsonParams.toString()).context(App.mContext)
                .command(444), "/api/toApp/appversion"
        ) { responseCode, response ->
            if (response != null) {
                // Serializing again turns the parsed model back into JSON text for the update
                // library; a null response leaves callBack uncalled.
                callBack.onSuccess(Gson().toJson(response))
            }
        }
    }

    /**
     * transform a object map  to a string map
     */
    private fun transform(params: Map<String, Any>): MutableMap<String, String> {
        // TreeMap keeps the converted entries ordered by key, and each value becomes its
        // toString() form.
        val map = TreeMap<String, String>()
        for (entry in params.entries) {
            map[entry.key] = entry.value.toString()
        }
        return map
    }

    override fun asyncGet(
        url: String, params: Map<String, Any>, callBack: IUpdateHttpService.Callback
    ) {

    }

    override fun download(url: String, path: String, fileName: String, callback: IUpdateHttpService.DownloadCallback) {
        // A plain GET; FileCallBack writes the body to fileName inside path and reports the saved
        // File on success.
        OkHttpUtils.get().url(url).build()
            .execute(object : FileCallBack(path, fileName) {
                override fun onBefore(request: Request, id: Int) {
                    super.onBefore(request, id)
                    callback.onStart()
                }

                override fun inProgress(progress: Float, total: Long, id: Int) {
                    callback.onProgress(progress, total)
                }

                override fun onError(call: Call, e: Exception, id: Int) {
                    callback.onError(e)
                }

                override fun onResponse(response: File, id: Int) {
                    callback.onSuccess(response)
                }
            })
    }

    override fun cancelDownload(url: String) {

    }
}
