// Stand-in for the ZJ ad SDK's error (com.zj.zjsdk.ad), from the app's calls only.
package com.zj.zjsdk.ad

class ZjAdError(val errorCode: Int, val errorMsg: String?) {
    override fun toString(): String = "ZjAdError(code=$errorCode, msg=$errorMsg)"
}
