// Stand-in for the Aliyun face-verification SDK's result (com.aliyun.aliyunface.api), from the app's calls only.
package com.aliyun.aliyunface.api

class ZIMResponse(val code: Int)
