/*
 * Singleton that shows one loading dialog at a time, built in code and not cancelable. Every
 * public call runs its UI work through onMain, at once when already on the main thread and posted
 * otherwise, so requests can drive it from worker threads. show replaces any dialog still up, and
 * setProgress rewrites the current dialog's message. dismiss closes the dialog and forgets the
 * owning tagUrl.
 */
package com.garrotec.duoshua.okhttps

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * The one loading dialog shown while a request runs, built in code: a spinner and a message.
 * tagUrl names the upload that owns the dialog, so only its progress updates the message.
 */
class LoadingDialog private constructor() {

    private val mainHandler = Handler(Looper.getMainLooper())
    private var dialog: Dialog? = null
    private var messageView: TextView? = null
    private var tagUrl: String? = null

    companion object {
        private val sInstance by lazy { LoadingDialog() }

        @JvmStatic
        fun getInstance(): LoadingDialog = sInstance
    }

    fun show(context: Context) {
        show(context, null)
    }

    fun show(context: Context, message: String?) {
        show(context, message, null)
    }

    fun show(context: Context, message: String?, tagUrl: String?) {
        onMain {
            // Set inside the block, so from a worker thread getTagUrl keeps returning the old
            // value until the main thread has run it.
            this.tagUrl = tagUrl
            // Closes any dialog still showing, so a second show replaces the first instead of
            // stacking on it.
            closeDialog()
            val density = context.resources.displayMetrics.density
            // Sizes scale with density; at density 3 the padding is 60 px, the text's top gap 30
            // px and the corner radius 24 px.
            val padding = (20 * density).toInt()
            val text = TextView(context).apply {
                text = message ?: "加载中..."
                setTextColor(Color.WHITE)
                setPadding(0, padding / 2, 0, 0)
            }
            val content = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER
                setPadding(padding, padding, padding, padding)
                background = GradientDrawable().apply {
                    setColor(Color.parseColor("#CC000000"))
                    cornerRadius = 8 * density
                }
                addView(ProgressBar(context))
                addView(text)
            }
            val newDialog = Dialog(context).apply {
                // Neither the back key nor an outside tap closes it; only dismiss or a new show
                // does.
                setCancelable(false)
                setContentView(content)
                // Clears the window's own background, so only the rounded box is visible.
                window?.setBackgroundDrawableResource(android.R.color.transparent)
            }
            dialog = newDialog
            messageView = text
            newDialog.show()
        }
    }

    fun setProgress(progress: String) {
        // Has no effect when no dialog is up, because messageView is then null.
        onMain { messageView?.text = progress }
    }

    fun getTagUrl(): String? = tagUrl

    fun dismiss() {
        onMain {
            closeDialog()
            tagUrl = null
        }
    }

    private fun closeDialog() {
        val current = dialog
        // The fields are cleared even when the dialog is no longer showing, and dismiss is called
        // only on one that still is.
        dialog = null
        messageView = null
        if (current != null && current.isShowing) {
            current.dismiss()
        }
    }

    private fun onMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
    }
}
