/*
 * Mutable holder pairing an id with parent and child positions and a type value.
 */
package com.garrotec.duoshua.entity

data class DeleteCommentBean(
    var vid: Int,
    var parentPosition: Int,
    var position: Int,
    var type: Int
)
