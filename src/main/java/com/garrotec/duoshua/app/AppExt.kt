/*
 * Small helpers that show LoadSir's empty state and that show or hide the soft keyboard.
 */
package com.garrotec.duoshua.app

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.garrotec.duoshua.loadCallBack.EmptyCallback
import com.kingja.loadsir.core.LoadService

/**
 * Shows the empty state (EmptyCallback's layout) in place of the wrapped view.
 */
fun showEmpty(loadService: LoadService<*>) {
    loadService.showCallback(EmptyCallback::class.java)
}

/**
 * Renamed on the JVM because an extension compiles to a static method taking its receiver as the
 * first parameter, the same signature as showEmpty(LoadService) above.
 */
@JvmName("showEmptyOn")
fun LoadService<*>.showEmpty() {
    showEmpty(this)
}

fun hideSoftKeyboard(activity: Activity?) {
    if (activity == null) return
    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Uses the focused view's window token, or the decor view's when nothing has focus.
    val token = activity.currentFocus?.windowToken ?: activity.window.decorView.windowToken
    imm.hideSoftInputFromWindow(token, 0)
}

fun EditText?.showSoftKeyboard() {
    if (this == null) return
    // Focus comes first because the input method shows for the view that has focus.
    requestFocus()
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}
