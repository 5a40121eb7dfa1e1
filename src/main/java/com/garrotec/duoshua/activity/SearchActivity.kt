/*
 * Handles only the keyboard's search action on the search field: an empty field shows a toast, and
 * the keyboard is hidden in both cases.
 */
package com.garrotec.duoshua.activity

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.garrotec.duoshua.R
import com.garrotec.duoshua.app.hideSoftKeyboard
import com.garrotec.duoshua.base.BaseActivity
import com.garrotec.duoshua.im.common.utils.ToastUtils

class SearchActivity : BaseActivity() {
    override fun layout(): Int = R.layout.activity_search

    override fun initView() {
        var searchContent = findViewById<EditText>(R.id.search)
        searchContent?.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Only a length of 0 counts as empty; the text is not trimmed, so spaces count as
                // content.
                val hasContent = findViewById<EditText>(R.id.search)?.text?.length!! > 0
                if (!hasContent) {
                    ToastUtils.showSuccessToast("搜索 内容不能为空")
                }
                hideSoftKeyboard(getActivity())
            }
            // Returning false leaves the action unconsumed.
            false
        }
    }

}
