/*
 * Shows a dialog whose layout and window placement both depend on an integer type read from the
 * fragment's arguments. onCreateView removes the title, makes the window background transparent
 * and inflates the location layout only for ACTION_GET_USER_LOCATION. onStart runs after the view
 * exists and sizes the window by type: full width at the bottom with a fixed 400 height for the
 * video menu, or centred and wrapping its content for location.
 */
package com.garrotec.duoshua.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import com.garrotec.duoshua.R
import com.moving.kotlin.frame.ext.dip2px

/**
 * dialogType picks both the layout inflated in onCreateView and the window placement in onStart;
 * pass one of the companion constants. It is kept in the arguments, so that the fragment manager can
 * recreate a shown dialog (after a rotation) through the empty constructor.
 */
class ViewDialogFragment() : DialogFragment(){
    constructor(mContext: Context, dialogType: Int) : this() {
        arguments = Bundle().apply { putInt("dialogType", dialogType) }
    }
    /**
     * Throws unless the fragment is attached, so it is read only in lifecycle callbacks.
     */
    private val mContext: Context get() = requireContext()
    /**
     * A Bundle without the key yields 0, which matches neither constant, so nothing is inflated or
     * placed.
     */
    private val dialogType: Int get() = requireArguments().getInt("dialogType")

    private var dialogView:View?= null

    companion object{
        const val ACTION_GET_USER_LOCATION = 1
        const val ACTION_VIDEO_MENU_MORE = 2
    }

    override fun onStart() {
        super.onStart()

        val window = this.dialog!!.window
        if(dialogType == ACTION_VIDEO_MENU_MORE){
            val wlp = window!!.attributes
            wlp.gravity = Gravity.BOTTOM //设置对话框底部显示
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT
            wlp.height = dip2px(mContext,400f)
            window.attributes = wlp
            // Tapping outside the window dismisses the dialog.
            this.dialog!!.setCanceledOnTouchOutside(true)
        }

        if(dialogType == ACTION_GET_USER_LOCATION){
            val wlp = window!!.attributes
            wlp.gravity = Gravity.CENTER
            wlp.width = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = wlp
            this.dialog!!.setCanceledOnTouchOutside(true)
        }

    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // The title feature must be requested before content is set, which is why this runs here
        // and not in onStart.
        this.dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        //判断dialog类型
        if(dialogType == ACTION_GET_USER_LOCATION){
            dialogView = inflater.inflate(R.layout.dialog_fragment_location_layout, container)

            dialogView?.findViewById<LinearLayout>(R.id.closeDialog)?.setOnClickListener{
                dismiss()
            }
        }

        // Stays null for any type other than location.
        return dialogView
    }

}
