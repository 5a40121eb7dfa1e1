// Stand-in for LoadSir's Callback (com.kingja.loadsir), written from this app's callers
// (loadCallBack/EmptyCallback, ErrorCallback and the screens' reload listeners): a state page
// given by its layout; a tap on a shown state page calls the OnReloadListener.
package com.kingja.loadsir.callback

import android.view.View

abstract class Callback {

    /** The layout shown for this state. */
    abstract fun onCreateView(): Int

    fun interface OnReloadListener {
        fun onReload(v: View)
    }
}
