/*
 * Inflates the agreement layout and wires its two buttons; each tap first dismisses the dialog,
 * then calls the matching method of the listener given through setClickListener. With no listener
 * set, a tap only closes the dialog.
 */
package com.garrotec.duoshua.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.garrotec.duoshua.R

// First-launch agreement: the user must accept (ok) or leave (cancel); the dialog cannot be
// dismissed any other way.
class AgreementDialogFragment(private val mContext: Context) : DialogFragment() {

    interface AgreementClickListener {
        fun ok()
        fun cancel()
    }

    private var clickListener: AgreementClickListener? = null

    /**
     * Must be called before the user can tap; the listener is read at click time, not at
     * inflation.
     */
    fun setClickListener(listener: AgreementClickListener) {
        clickListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Blocks the back key and outside taps, so ok and cancel are the only exits.
        isCancelable = false
        // Inflates with the constructor's context rather than the supplied inflater.
        val view = LayoutInflater.from(mContext).inflate(R.layout.v_agreement_dialog, container, false)
        view.findViewById<TextView>(R.id.agreement_ok_tv).setOnClickListener {
            // The dialog is dismissed before the listener runs, so the listener sees it already
            // closing.
            dismiss()
            clickListener?.ok()
        }
        view.findViewById<TextView>(R.id.agreement_cancel_tv).setOnClickListener {
            dismiss()
            clickListener?.cancel()
        }
        return view
    }
}
