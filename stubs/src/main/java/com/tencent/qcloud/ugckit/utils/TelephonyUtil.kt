// Stand-in for Tencent UGCKit's com.tencent.qcloud.ugckit.utils.TelephonyUtil, from the app's calls only:
// listens to the call state through TelephonyManager and hands it to the OnTelephoneListener.
package com.tencent.qcloud.ugckit.utils

import android.content.Context
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager

/**
 * Passes call-state changes from TelephonyManager to the one OnTelephoneListener.
 * initPhoneListener registers at most once, and registers nothing when no Application is found, no
 * TelephonyManager exists or listen throws SecurityException; uninitPhoneListener then does
 * nothing.
 */
class TelephonyUtil private constructor() {
    private var listener: OnTelephoneListener? = null
    private var telephonyManager: TelephonyManager? = null
    private var phoneStateListener: PhoneStateListener? = null

    fun setOnTelephoneListener(listener: OnTelephoneListener?) {
        this.listener = listener
    }

    /** Starts listening to the call state (kept until uninitPhoneListener). */
    @Suppress("DEPRECATION")
    fun initPhoneListener() {
        if (phoneStateListener != null) return
        val context = AppContextHolder.get() ?: return
        val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager? ?: return
        val stateListener = object : PhoneStateListener() {
            override fun onCallStateChanged(state: Int, phoneNumber: String?) {
                when (state) {
                    TelephonyManager.CALL_STATE_IDLE -> listener?.onIdle()
                    TelephonyManager.CALL_STATE_OFFHOOK -> listener?.onOffhook()
                    TelephonyManager.CALL_STATE_RINGING -> listener?.onRinging()
                }
            }
        }
        try {
            manager.listen(stateListener, PhoneStateListener.LISTEN_CALL_STATE)
        } catch (e: SecurityException) {
            return
        }
        telephonyManager = manager
        phoneStateListener = stateListener
    }

    @Suppress("DEPRECATION")
    fun uninitPhoneListener() {
        val stateListener = phoneStateListener ?: return
        telephonyManager?.listen(stateListener, PhoneStateListener.LISTEN_NONE)
        phoneStateListener = null
        telephonyManager = null
    }

    interface OnTelephoneListener {
        fun onIdle()
        fun onOffhook()
        fun onRinging()
    }

    companion object {
        private val instance = TelephonyUtil()

        @JvmStatic
        fun getInstance(): TelephonyUtil = instance
    }
}
