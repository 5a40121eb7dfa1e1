// Stand-in for LoadSir's LoadService (com.kingja.loadsir), written from this app's callers: the
// registered view is moved into a FrameLayout that takes its place in the parent; showCallback
// swaps in the callback's layout (a tap on it calls the reload listener), showSuccess brings the
// view back.
package com.kingja.loadsir.core

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.kingja.loadsir.callback.Callback

class LoadService<T> internal constructor(
    private val target: View,
    private val callbacks: List<Callback>,
    private val onReloadListener: Callback.OnReloadListener
) {
    private val loadLayout = FrameLayout(target.context)
    private val stateViews = LinkedHashMap<Class<out Callback>, View>()

    init {
        val parent = target.parent as ViewGroup?
        if (parent != null) {
            val index = parent.indexOfChild(target)
            val params = target.layoutParams
            parent.removeViewAt(index)
            parent.addView(loadLayout, index, params)
        }
        loadLayout.addView(
            target,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
    }

    fun showSuccess() {
        for (view in stateViews.values) view.visibility = View.GONE
        target.visibility = View.VISIBLE
    }

    fun showCallback(callback: Class<out Callback>) {
        val stateView = stateViews.getOrPut(callback) {
            val owner = callbacks.firstOrNull { it.javaClass == callback }
                ?: throw IllegalArgumentException(callback.name + " was not added to LoadSir")
            val view = LayoutInflater.from(loadLayout.context).inflate(owner.onCreateView(), loadLayout, false)
            view.setOnClickListener { onReloadListener.onReload(it) }
            loadLayout.addView(view)
            view
        }
        for (view in stateViews.values) view.visibility = if (view === stateView) View.VISIBLE else View.GONE
        target.visibility = View.GONE
    }
}
