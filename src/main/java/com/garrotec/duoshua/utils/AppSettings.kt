package com.garrotec.duoshua.utils

import java.util.Properties

/**
 * The app's settings (server base URL and the request encryption keys), read once from the
 * settings.properties file that ships on the class path.
 */
object AppSettings {

    private val properties: Properties by lazy {
        val stream = requireNotNull(AppSettings::class.java.getResourceAsStream("/settings.properties")) {
            "settings.properties is missing from the class path"
        }
        Properties().apply { stream.use { load(it) } }
    }

    @JvmStatic
    fun get(key: String): String = properties.getProperty(key) ?: ""
}
