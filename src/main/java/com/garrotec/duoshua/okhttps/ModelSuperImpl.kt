package com.garrotec.duoshua.okhttps

import com.garrotec.duoshua.okhttps.builder.ParamsBuilder
import com.garrotec.duoshua.utils.AppSettings

/** Sends the app's API requests: the path is put behind the server's base URL from the settings. */
class ModelSuperImpl : ModelBase() {

    interface OnRequestListener<T> {
        fun onSuccess(code: Int, t: T?)
    }

    companion object {
        private val instance by lazy { ModelSuperImpl() }

        @JvmStatic
        fun netWork(): ModelSuperImpl = instance
    }

    fun gankPost(paramsBuilder: ParamsBuilder, path: String, listener: NetWorkListener) {
        sendOkHttpPost(paramsBuilder.url(AppSettings.get("base_url") + path), listener)
    }

    fun gankPost(paramsBuilder: ParamsBuilder, path: String, listener: (Int, Any?) -> Unit) {
        gankPost(paramsBuilder, path, object : NetWorkListener {
            override fun onNetCallBack(command: Int, result: Any?) {
                listener(command, result)
            }
        })
    }

    fun <T> gankPost(paramsBuilder: ParamsBuilder, path: String, listener: OnRequestListener<T>) {
        gankPost(paramsBuilder, path, object : NetWorkListener {
            override fun onNetCallBack(command: Int, result: Any?) {
                @Suppress("UNCHECKED_CAST")
                listener.onSuccess(command, result as T?)
            }
        })
    }
}
