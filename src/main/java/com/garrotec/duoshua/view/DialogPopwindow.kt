/*
 * Builds a focusable popup that fills the screen from the v_dialog_popwindow layout, fills in the
 * message and both button labels, and hands both button taps to one caller-supplied listener.
 * Neither tap dismisses the popup here; the listener must do so.
 */
package com.garrotec.duoshua.view

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.garrotec.duoshua.R

// Confirmation popup: shows the message, and routes taps on cancel_tv / sure_tv to the given
// listener, which tells them apart by view id.
class DialogPopwindow(
    context: Context,
    onClickListener: View.OnClickListener,
    message: String,
    cancelText: String,
    sureText: String
) : PopupWindow(
    LayoutInflater.from(context).inflate(R.layout.v_dialog_popwindow, null),
    ViewGroup.LayoutParams.MATCH_PARENT,
    ViewGroup.LayoutParams.MATCH_PARENT,
    true
) {
    init {
        // The texts are set once at construction; changing them later needs the views from
        // contentView.
        contentView.findViewById<TextView>(R.id.message_tv).text = message
        val cancelTv = contentView.findViewById<TextView>(R.id.cancel_tv)
        val sureTv = contentView.findViewById<TextView>(R.id.sure_tv)
        cancelTv.text = cancelText
        sureTv.text = sureText
        // The same listener serves both buttons, so it must check the view id to tell cancel from
        // sure.
        cancelTv.setOnClickListener(onClickListener)
        sureTv.setOnClickListener(onClickListener)
        // A translucent black background dims the screen behind the dialog content.
        setBackgroundDrawable(ColorDrawable(0x66000000))
    }
}
