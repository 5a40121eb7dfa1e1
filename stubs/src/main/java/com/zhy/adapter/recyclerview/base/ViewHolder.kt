// Stand-in for baseAdapter's ViewHolder (com.zhy.adapter.recyclerview.base), written from this
// app's callers: a RecyclerView holder with shortcuts on the row's views by id.
package com.zhy.adapter.recyclerview.base

import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * Caches each row view it looks up by id, so findViewById runs once per id for each holder; the
 * setters return this for chaining.
 */
class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val views = SparseArray<View>()

    @Suppress("UNCHECKED_CAST")
    fun <T : View> getView(viewId: Int): T {
        var view = views.get(viewId)
        if (view == null) {
            // A missing id throws here, unlike baseAdapter, whose getView caches and returns null,
            // so the failure comes later when the view is used.
            view = itemView.findViewById(viewId)
                ?: throw IllegalArgumentException("no view with id $viewId in the item layout")
            views.put(viewId, view)
        }
        return view as T
    }

    fun setText(viewId: Int, text: String?): ViewHolder {
        getView<TextView>(viewId).text = text
        return this
    }

    fun setTextColor(viewId: Int, textColor: Int): ViewHolder {
        getView<TextView>(viewId).setTextColor(textColor)
        return this
    }

    fun setTextColorRes(viewId: Int, textColorRes: Int): ViewHolder {
        getView<TextView>(viewId).setTextColor(ContextCompat.getColor(itemView.context, textColorRes))
        return this
    }

    fun setBackgroundRes(viewId: Int, backgroundRes: Int): ViewHolder {
        getView<View>(viewId).setBackgroundResource(backgroundRes)
        return this
    }

    fun setImageResource(viewId: Int, resId: Int): ViewHolder {
        getView<ImageView>(viewId).setImageResource(resId)
        return this
    }

    fun setVisible(viewId: Int, visible: Boolean): ViewHolder {
        getView<View>(viewId).visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }

    fun setOnClickListener(viewId: Int, listener: View.OnClickListener): ViewHolder {
        getView<View>(viewId).setOnClickListener(listener)
        return this
    }
}
