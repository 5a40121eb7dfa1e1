package com.garrotec.duoshua.utils

import com.google.gson.Gson
import java.lang.reflect.Type

object GsonUtil {

    private val gson = Gson()

    /** Parses the JSON text into an object of the given type. */
    @JvmStatic
    fun deser(json: String?, type: Type): Any? = gson.fromJson<Any?>(json, type)
}
