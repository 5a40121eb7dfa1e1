// Stand-in for CommonAdapter's BaseAdapterHelper (com.classic.adapter), written from this app's
// callers: the row holder CommonRecyclerAdapter hands to onUpdate(), with the row's views by id.
package com.classic.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class BaseAdapterHelper(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun getView(viewId: Int): View =
        itemView.findViewById(viewId) ?: throw IllegalArgumentException("no view with id $viewId in the item layout")
}
