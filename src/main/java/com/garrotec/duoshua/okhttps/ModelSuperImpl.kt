package com.garrotec.duoshua.okhttps

import android.app.Activity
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
        // A result that comes after its screen was destroyed is dropped: that screen's views and
        // fragments are gone.
        sendOkHttpPost(paramsBuilder.url(AppSettings.get("base_url") + path), object : NetWorkListener {
            override fun onNetCallBack(command: Int, result: Any?) {
                if ((paramsBuilder.getContext() as? Activity)?.isDestroyed != true) listener.onNetCallBack(command, result)
            }
        })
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
