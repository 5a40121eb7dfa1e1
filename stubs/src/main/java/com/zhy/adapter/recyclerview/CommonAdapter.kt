// Stand-in for baseAdapter's CommonAdapter (com.zhy.adapter.recyclerview), written from this
// app's callers: a RecyclerView adapter over the caller's list that inflates one item layout and
// binds each row through convert().
package com.zhy.adapter.recyclerview

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zhy.adapter.recyclerview.base.ViewHolder

abstract class CommonAdapter<T>(
    private val context: Context?,
    private val layoutId: Int,
    private val datas: List<T>
) : RecyclerView.Adapter<ViewHolder>() {

    protected abstract fun convert(holder: ViewHolder, t: T, position: Int)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context ?: parent.context).inflate(layoutId, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        convert(holder, datas[position], position)
    }

    override fun getItemCount(): Int = datas.size
}
