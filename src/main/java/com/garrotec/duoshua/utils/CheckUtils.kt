package com.garrotec.duoshua.utils

object CheckUtils {

    /** True when the text is neither null nor empty. */
    @JvmStatic
    fun checkStringNoNull(text: String?): Boolean = !text.isNullOrEmpty()
}
