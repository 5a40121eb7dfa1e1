// Part of the stand-in for the ZJ ad SDK (com.zj.zjsdk.ad): the one "an ad is available" switch shared by
// its splash and reward video ads. Tests set it through ZjSplashAd.setAdAvailable or
// ZjRewardVideoAd.setAdAvailable (the same switch). Off by default: no ad.
package com.zj.zjsdk.ad

internal object ZjAdSwitch {
    @Volatile
    var adAvailable = false

    const val NO_AD = 1
}
