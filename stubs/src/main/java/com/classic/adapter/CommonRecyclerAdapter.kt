// Stand-in for CommonAdapter's CommonRecyclerAdapter (com.classic.adapter), written from this
// app's callers: a RecyclerView adapter over the caller's list that inflates one item layout and
// binds each row through onUpdate().
package com.classic.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class CommonRecyclerAdapter<T>(
    private val context: Context?,
    private val layoutResId: Int,
    private val data: List<T>
) : RecyclerView.Adapter<BaseAdapterHelper>() {

    abstract fun onUpdate(helper: BaseAdapterHelper, item: T, position: Int)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseAdapterHelper =
        BaseAdapterHelper(LayoutInflater.from(context ?: parent.context).inflate(layoutResId, parent, false))

    override fun onBindViewHolder(holder: BaseAdapterHelper, position: Int) {
        onUpdate(holder, data[position], position)
    }

    override fun getItemCount(): Int = data.size
}
