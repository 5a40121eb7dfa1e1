// Stand-in for XUpdate's UpdateEntity (com.xuexiang.xupdate), written from this app's caller
// (CustomUpdateParser): the offered version, filled through chained setters.
package com.xuexiang.xupdate.entity

/**
 * Holds the offered version for the prompt and the download; each setter returns this for
 * chaining.
 */
class UpdateEntity {
    internal var hasUpdateValue = false
    internal var forceValue = false
    internal var versionCodeValue = 0
    internal var versionNameValue: String? = null
    internal var updateContentValue: String? = null
    internal var sizeValue = 0L
    internal var downloadUrlValue: String? = null

    fun setHasUpdate(hasUpdate: Boolean): UpdateEntity {
        hasUpdateValue = hasUpdate
        return this
    }

    /**
     * Ignored here, unlike XUpdate, where a set flag lets the user skip this version.
     */
    fun setIsIgnorable(ignorable: Boolean): UpdateEntity {
        return this
    }

    fun setForce(force: Boolean): UpdateEntity {
        forceValue = force
        return this
    }

    fun setVersionCode(versionCode: Int): UpdateEntity {
        versionCodeValue = versionCode
        return this
    }

    fun setVersionName(versionName: String?): UpdateEntity {
        versionNameValue = versionName
        return this
    }

    fun setUpdateContent(updateContent: String?): UpdateEntity {
        updateContentValue = updateContent
        return this
    }

    /** Size of the package in KB. */
    fun setSize(size: Long): UpdateEntity {
        sizeValue = size
        return this
    }

    fun setDownloadUrl(downloadUrl: String?): UpdateEntity {
        downloadUrlValue = downloadUrl
        return this
    }
}
