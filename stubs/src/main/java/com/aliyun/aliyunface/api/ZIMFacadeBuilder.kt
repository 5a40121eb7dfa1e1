// Stand-in for the Aliyun face-verification SDK's ZIMFacadeBuilder (com.aliyun.aliyunface.api), from the app's calls only.
package com.aliyun.aliyunface.api

import android.content.Context

object ZIMFacadeBuilder {
    @JvmStatic
    fun create(context: Context?): ZIMFacade = ZIMFacade(context)
}
