// Stand-in for the ZJ ad SDK's reward video listener (com.zj.zjsdk.ad), from the app's calls only.
package com.zj.zjsdk.ad

interface ZjRewardVideoAdListener {
    fun onZjAdLoaded()
    fun onZjAdReward()
    fun onZjAdClose()
    fun onZjAdError(error: ZjAdError?)
}
