/*
 * Mutable holder for one request's settings. Each setter stores a value and returns the same
 * builder, so calls chain, and each getter reads the value back. CSJADActivity chains type, json,
 * context and command on a fresh builder, and ModelSuperImpl.gankPost fills in the url from the
 * base_url setting plus a path before sending. Nothing is checked: the maps are kept as the
 * references passed in, and a builder reused after sending still carries all its earlier values.
 */
package com.garrotec.duoshua.okhttps.builder

import android.content.Context
import java.lang.reflect.Type

/**
 * Describes one request for ModelBase: target Type of the answer, JSON body, dialog, command
 * number reported back to the listener, and the transport options handed to EasyOk.
 */
class ParamsBuilder {

    /**
     * Type the answer is read into; CSJADActivity passes a TypeToken's type so that the generic
     * ResponModel<String> is kept.
     */
    private var mType: Type? = null
    private var mJson: String? = null
    /**
     * ModelSuperImpl.gankPost reads this back and drops the result when it is an Activity that has
     * been destroyed; a null or non-Activity context never drops it.
     */
    private var mContext: Context? = null
    private var mCommand: Int = 0
    /**
     * The only option that defaults to true; every other flag starts false and every number at 0.
     */
    private var mShowDialog: Boolean = true
    private var mTag: String? = null
    private var mHeads: Map<String, String>? = null
    private var mParams: Map<String, String>? = null
    /**
     * Empty until set; gankPost overwrites it with the base URL plus path on every send.
     */
    private var mUrl: String = ""
    /**
     * These four match EasyOk.RequestBuilder's options by name.
     */
    private var mCacheOfflineTime: Int = 0
    private var mCacheOnlineTime: Int = 0
    private var mOnlyOneNet: Boolean = false
    private var mTryAgainCount: Int = 0
    private var mOverrideError: Boolean = false
    private var mSuccessErrorOverrid: Boolean = false
    private var mLoadMessage: String? = null
    /**
     * These three match EasyOk.DownloadBuilder's options by name.
     */
    private var mPath: String? = null
    private var mFileName: String? = null
    private var mResume: Boolean = false

    companion object {
        /**
         * Every call returns a new builder holding the defaults above.
         */
        fun build(): ParamsBuilder = ParamsBuilder()

        /** Same as build(); the type argument only documents the expected answer type. */
        @JvmName("buildFor")
        fun <T> build(): ParamsBuilder = ParamsBuilder()
    }

    /**
     * The answer type has to be set here, because build<T>() does not record T.
     */
    fun type(type: Type?): ParamsBuilder = apply { mType = type }
    fun getType(): Type? = mType

    fun json(json: String?): ParamsBuilder = apply { mJson = json }
    fun getJson(): String? = mJson

    fun context(context: Context?): ParamsBuilder = apply { mContext = context }
    fun getContext(): Context? = mContext

    fun command(command: Int): ParamsBuilder = apply { mCommand = command }
    fun getCommand(): Int = mCommand

    fun isShowDialog(showDialog: Boolean): ParamsBuilder = apply { mShowDialog = showDialog }
    fun isShowDialog(): Boolean = mShowDialog

    fun tag(tag: String?): ParamsBuilder = apply { mTag = tag }
    fun getTag(): String? = mTag

    fun heads(heads: Map<String, String>?): ParamsBuilder = apply { mHeads = heads }
    fun getHeads(): Map<String, String>? = mHeads

    fun params(params: Map<String, String>?): ParamsBuilder = apply { mParams = params }
    fun getParams(): Map<String, String>? = mParams

    fun url(url: String): ParamsBuilder = apply { mUrl = url }
    fun getUrl(): String = mUrl

    fun cacheOfflineTime(seconds: Int): ParamsBuilder = apply { mCacheOfflineTime = seconds }
    fun getCacheOfflineTime(): Int = mCacheOfflineTime

    fun cacheOnlineTime(seconds: Int): ParamsBuilder = apply { mCacheOnlineTime = seconds }
    fun getCacheOnlineTime(): Int = mCacheOnlineTime

    fun onlyOneNet(onlyOneNet: Boolean): ParamsBuilder = apply { mOnlyOneNet = onlyOneNet }
    fun isOnlyOneNet(): Boolean = mOnlyOneNet

    fun tryAgainCount(count: Int): ParamsBuilder = apply { mTryAgainCount = count }
    fun getTryAgainCount(): Int = mTryAgainCount

    fun overrideError(overrideError: Boolean): ParamsBuilder = apply { mOverrideError = overrideError }
    fun isOverrideError(): Boolean = mOverrideError

    fun successErrorOverrid(override: Boolean): ParamsBuilder = apply { mSuccessErrorOverrid = override }
    fun isSuccessErrorOverrid(): Boolean = mSuccessErrorOverrid

    fun loadMessage(message: String?): ParamsBuilder = apply { mLoadMessage = message }
    fun getLoadMessage(): String? = mLoadMessage

    fun path(path: String?): ParamsBuilder = apply { mPath = path }
    fun getPath(): String? = mPath

    fun fileName(fileName: String?): ParamsBuilder = apply { mFileName = fileName }
    fun getFileName(): String? = mFileName

    fun resume(resume: Boolean): ParamsBuilder = apply { mResume = resume }
    fun isResume(): Boolean = mResume
}
