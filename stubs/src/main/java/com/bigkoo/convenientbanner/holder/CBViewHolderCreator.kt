// Stand-in for ConvenientBanner's CBViewHolderCreator (com.bigkoo.convenientbanner.holder),
// written from this app's callers: gives the page layout and makes a Holder for an inflated page.
package com.bigkoo.convenientbanner.holder

import android.view.View

interface CBViewHolderCreator<H : Holder<*>> {

    fun createHolder(itemView: View?): H

    fun getLayoutId(): Int
}
