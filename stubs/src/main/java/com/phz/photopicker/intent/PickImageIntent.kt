// Stand-in for photopicker's PickImageIntent (com.phz.photopicker.intent), written from this app's
// caller (UpdateUserActivity): the Intent that opens PickImageActivity with the picker's options.
package com.phz.photopicker.intent

import android.content.Context
import android.content.Intent
import com.phz.photopicker.activity.PickImageActivity

class PickImageIntent(context: Context) : Intent(context, PickImageActivity::class.java) {

    fun setSelectModel(selectMode: Int) {
        putExtra(PickImageActivity.EXTRA_SELECT_MODE, selectMode)
    }

    fun setIsShowCamera(showCamera: Boolean) {
        putExtra(PickImageActivity.EXTRA_SHOW_CAMERA, showCamera)
    }

    fun setSelectedCount(count: Int) {
        putExtra(PickImageActivity.EXTRA_SELECT_COUNT, count)
    }
}
