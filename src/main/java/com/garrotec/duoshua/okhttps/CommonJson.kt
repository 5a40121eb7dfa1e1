/*
 * Builds the JSON parameters shared by requests: the token and device id when cached, the app's
 * version name, and a fixed device type.
 */
package com.garrotec.duoshua.okhttps

import com.garrotec.duoshua.app.App
import com.garrotec.duoshua.utils.CommonUtils
import me.hgj.jetpackmvvm.demo.app.util.CacheUtil
import org.json.JSONObject

class CommonJson {

    companion object {
        /**
         * 用来存放固定的键值对
         */
        fun getPublicPara(): JSONObject {
            val jsonObject = JSONObject()
            // Keys are left out rather than sent blank when the cached value is null or empty.
            if (!CacheUtil.getToken().isNullOrEmpty()) jsonObject.put("token", CacheUtil.getToken())
            if (!CacheUtil.getDeviceId().isNullOrEmpty()) jsonObject.put("deviceId", CacheUtil.getDeviceId())
            jsonObject.put("versionName", CommonUtils.getLocalVersionName(App.instance))
            jsonObject.put("deviceType", "1")
            return jsonObject
        }
    }



}
