// Stand-in for the ZJ ad SDK's splash listener (com.zj.zjsdk.ad), from the app's calls only.
package com.zj.zjsdk.ad

interface ZjSplashAdListener {
    fun onZjAdLoaded()
    fun onZjAdLoadTimeOut()
    fun onZjAdShow()
    fun onZjAdClicked()
    fun onZjAdDismissed()
    fun onZjAdTickOver()
    fun onZjAdError(error: ZjAdError?)
}
