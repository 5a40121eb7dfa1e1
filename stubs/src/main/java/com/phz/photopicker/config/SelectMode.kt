// Stand-in for photopicker's SelectMode (com.phz.photopicker.config), written from this app's
// caller (UpdateUserActivity): how many pictures the picker lets the user choose.
package com.phz.photopicker.config

object SelectMode {
    /** One picture: a tap on it ends the picker. */
    const val SINGLE = 0
}
