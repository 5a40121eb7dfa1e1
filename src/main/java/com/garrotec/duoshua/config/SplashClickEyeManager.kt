package com.garrotec.duoshua.config

// Holds the splash "click-eye" state (the splash ad shrinking into a corner instead of closing).
// Nothing here turns it on, so the splash always leads on to the next screen.
class SplashClickEyeManager private constructor() {

    private var supportSplashClickEye = false

    fun isSupportSplashClickEye(): Boolean {
        return supportSplashClickEye
    }

    fun clearSplashStaticData() {
        supportSplashClickEye = false
    }

    companion object {
        private val instance = SplashClickEyeManager()

        fun getInstance(): SplashClickEyeManager {
            return instance
        }
    }
}
