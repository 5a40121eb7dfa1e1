/*
 * Passes success toasts on unchanged to the app-wide ToastUtils.showToast.
 */
package com.garrotec.duoshua.im.common.utils

object ToastUtils {
    @JvmStatic
    fun showSuccessToast(msg: String?) {
        com.garrotec.duoshua.utils.ToastUtils.showToast(msg)
    }
}
