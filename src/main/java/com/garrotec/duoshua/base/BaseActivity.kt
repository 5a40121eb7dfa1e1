/*
 * Base screen that registers each instance with App's list and with the EventBus before laying it
 * out, and undoes both in onDestroy. Subclasses supply a layout id and an initView, which runs
 * after setContentView so it can already find views.
 */
package com.garrotec.duoshua.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.garrotec.duoshua.app.App
import com.kingja.loadsir.core.LoadService
import org.simple.eventbus.EventBus

abstract class BaseActivity : AppCompatActivity() {
    @JvmField
    val activity: BaseActivity = this
    private var mLoadService: LoadService<*>? = null

    fun getActivity(): BaseActivity = activity

    fun setLoadService(loadService: LoadService<*>) {
        mLoadService = loadService
    }

    /**
     * Throws a NullPointerException if setLoadService has not been called first.
     */
    fun getLoadService(): LoadService<*> = mLoadService!!

    abstract fun layout(): Int

    abstract fun initView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.addActivity(this)
        EventBus.getDefault().register(this)
        setContentView(layout())
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        App.removeActivity(this)
    }
}
