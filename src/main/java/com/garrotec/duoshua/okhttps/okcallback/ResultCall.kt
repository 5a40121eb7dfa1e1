package com.garrotec.duoshua.okhttps.okcallback

/**
 * Callbacks of an EasyOk request. onBefore runs on the calling thread before sending; onSuccess
 * runs on the network thread with the body text; onError, onAfter and inProgress (a fraction
 * 0..1 of the upload) run on the main thread.
 */
interface ResultCall {
    fun onBefore()
    fun onAfter()
    fun onError(error: String)
    fun onSuccess(response: String)
    fun inProgress(progress: Float)
}
