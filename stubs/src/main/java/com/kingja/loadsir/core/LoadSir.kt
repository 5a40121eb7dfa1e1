// Stand-in for LoadSir (com.kingja.loadsir), written from this app's callers (App setup and the
// screens): a default set of state callbacks, and register() wrapping a view in a LoadService.
package com.kingja.loadsir.core

import android.view.View
import com.kingja.loadsir.callback.Callback

class LoadSir private constructor(private val callbacks: List<Callback>) {

    fun register(target: View, onReloadListener: Callback.OnReloadListener): LoadService<Any> =
        LoadService(target, callbacks, onReloadListener)

    class Builder internal constructor() {
        private val callbacks = ArrayList<Callback>()

        fun addCallback(callback: Callback): Builder {
            callbacks.add(callback)
            return this
        }

        /** Makes these callbacks the default that getDefault() registers with. */
        fun commit() {
            default = LoadSir(ArrayList(callbacks))
        }
    }

    companion object {
        private var default = LoadSir(emptyList())

        @JvmStatic
        fun beginBuilder(): Builder = Builder()

        @JvmStatic
        fun getDefault(): LoadSir = default
    }
}
