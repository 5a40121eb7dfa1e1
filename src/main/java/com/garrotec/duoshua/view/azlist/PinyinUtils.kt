package com.garrotec.duoshua.view.azlist

import net.sourceforge.pinyin4j.PinyinHelper

object PinyinUtils {

    // The first letter of each Chinese character's reading (lower case), e.g. "北京市" -> "bjs";
    // other characters are kept as they are.
    fun converterToFirstSpell(chines: String): String {
        val sb = StringBuilder()
        for (c in chines) {
            val readings = PinyinHelper.toHanyuPinyinStringArray(c)
            if (readings != null && readings.isNotEmpty() && readings[0].isNotEmpty()) {
                sb.append(readings[0][0])
            } else {
                sb.append(c)
            }
        }
        return sb.toString().lowercase()
    }
}
