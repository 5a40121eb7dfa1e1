/*
 * Adds up the internal cache directory and, when present, the external one by walking every file
 * recursively, then formats the byte total with binary units. Clearing empties both directories
 * but leaves the directories themselves in place.
 */
package com.garrotec.duoshua.utils

import android.content.Context
import java.io.File
import java.math.BigDecimal

/**
 * The app's cache directories (internal and external): their total size and clearing them.
 */
object AppCacheUtils {

    fun getTotalCacheSize(context: Context): String {
        var size = folderSize(context.cacheDir)
        // externalCacheDir is null when external storage is unavailable; that part is then
        // skipped.
        context.externalCacheDir?.let { size += folderSize(it) }
        return formatSize(size.toDouble())
    }

    fun clearAllCache(context: Context) {
        deleteContents(context.cacheDir)
        context.externalCacheDir?.let { deleteContents(it) }
    }

    private fun folderSize(file: File): Long {
        if (!file.exists()) return 0
        if (file.isFile) return file.length()
        // An unreadable directory (null listing) counts as 0.
        return file.listFiles()?.sumOf { folderSize(it) } ?: 0
    }

    private fun deleteContents(dir: File) {
        dir.listFiles()?.forEach { it.deleteRecursively() }
    }

    private fun formatSize(size: Double): String {
        val kb = size / 1024
        if (kb < 1) return "0K"
        val units = arrayOf("KB", "MB", "GB", "TB")
        var value = kb
        var i = 0
        // For example, 1,572,864 bytes is 1536 KB, which divides once to 1.5 and prints as
        // "1.50MB"; the division stops at TB.
        while (value >= 1024 && i < units.size - 1) {
            value /= 1024
            i++
        }
        return BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[i]
    }
}
