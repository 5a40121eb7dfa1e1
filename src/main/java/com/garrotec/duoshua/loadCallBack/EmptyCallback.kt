/*
 * Supplies the empty-state layout that the LoadSir library shows for this state.
 */
package com.garrotec.duoshua.loadCallBack

import com.kingja.loadsir.callback.Callback
import com.garrotec.duoshua.R

class EmptyCallback : Callback() {

    override fun onCreateView(): Int {
        return R.layout.layout_empty
    }

}
