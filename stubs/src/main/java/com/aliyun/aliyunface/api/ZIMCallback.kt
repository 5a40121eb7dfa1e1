// Stand-in for the Aliyun face-verification SDK's result callback (com.aliyun.aliyunface.api), from the app's calls only.
package com.aliyun.aliyunface.api

interface ZIMCallback {
    fun response(response: ZIMResponse?): Boolean
}
