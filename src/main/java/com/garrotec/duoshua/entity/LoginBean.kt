/*
 * Holds a login answer's token, which may be null.
 */
package com.garrotec.duoshua.entity

data class LoginBean(
    val token: String?
)
