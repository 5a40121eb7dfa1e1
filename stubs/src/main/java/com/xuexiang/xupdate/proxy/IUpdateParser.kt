// Stand-in for XUpdate's IUpdateParser (com.xuexiang.xupdate), written from this app's caller
// (CustomUpdateParser): turns the update-check JSON into an UpdateEntity, or null for no update.
package com.xuexiang.xupdate.proxy

import com.xuexiang.xupdate.entity.UpdateEntity

interface IUpdateParser {
    @Throws(Exception::class)
    fun parseJson(json: String): UpdateEntity?
}
