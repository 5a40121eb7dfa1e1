// Stand-in for ConvenientBanner's Holder (com.bigkoo.convenientbanner.holder), written from this
// app's callers: one banner page; ConvenientBanner calls initView once after creating it, then
// updateUI with the page's data.
package com.bigkoo.convenientbanner.holder

import android.view.View

abstract class Holder<T>(val itemView: View) {

    abstract fun initView(itemView: View)

    abstract fun updateUI(data: T?)
}
