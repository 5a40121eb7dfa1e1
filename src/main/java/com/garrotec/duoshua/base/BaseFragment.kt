/*
 * Runs subclass setup through lazyInit once per view, on the first resume while not hidden, and
 * subscribes to EventBus at that point; onDestroyView resets both.
 */
package com.garrotec.duoshua.base

import androidx.fragment.app.Fragment
import com.kingja.loadsir.core.LoadService
import org.simple.eventbus.EventBus

abstract class BaseFragment : Fragment() {
    lateinit var loadService: LoadService<*>
    private var isLoaded = false

    override fun onResume() {
        super.onResume()
        // Later resumes skip this until onDestroyView clears isLoaded.
        if (!isLoaded && !isHidden) {
            lazyInit()
            EventBus.getDefault().register(this)
            isLoaded = true
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        isLoaded = false
        EventBus.getDefault().unregister(this)
    }

    abstract fun lazyInit()

}
