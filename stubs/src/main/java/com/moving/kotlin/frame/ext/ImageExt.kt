// Stand-in for the kotlin frame's image extensions (com.moving.kotlin.frame.ext), written from this
// app's callers: loads a URL, a local path or a drawable resource into an ImageView through Glide.
package com.moving.kotlin.frame.ext

import android.widget.ImageView
import com.bumptech.glide.Glide

fun loadImage(imageView: ImageView, url: String?) {
    Glide.with(imageView).load(url).into(imageView)
}

fun loadImage(imageView: ImageView, resId: Int) {
    Glide.with(imageView).load(resId).into(imageView)
}

@JvmName("loadImageInto")
fun ImageView.loadImage(url: String?) {
    loadImage(this, url)
}
