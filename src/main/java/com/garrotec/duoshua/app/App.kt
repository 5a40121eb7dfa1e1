/*
 * Application that keeps static handles to itself and to a registry of open activities. onCreate
 * fills the handles, registers LoadSir's empty and error callbacks, sets SmartRefreshLayout's
 * default footer and starts XUpdate with OKHttpUpdateHttpService. BaseActivity adds and removes
 * its instances, so removeActivity() can finish every screen at once.
 */
package com.garrotec.duoshua.app

import android.app.Activity
import android.app.Application
import android.content.Context
import com.garrotec.duoshua.loadCallBack.EmptyCallback
import com.garrotec.duoshua.loadCallBack.ErrorCallback
import com.garrotec.duoshua.okhttps.OKHttpUpdateHttpService
import com.kingja.loadsir.core.LoadSir
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.xuexiang.xupdate.XUpdate

class App : Application() {

    companion object {
        /**
         * lateinit: set in onCreate, and reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: App
        lateinit var mContext: Context

        // Every screen open now, in the order they were created (BaseActivity adds and removes).
        private val activityList = ArrayList<Activity>()

        fun addActivity(activity: Activity) {
            activityList.add(activity)
        }

        fun removeActivity(activity: Activity) {
            activityList.remove(activity)
        }

        /**
         * Finishes every open screen.
         */
        fun removeActivity() {
            // Loops over a copy, so the list can change while screens are being finished.
            for (activity in ArrayList(activityList)) {
                if (!activity.isFinishing) activity.finish()
            }
            // Cleared at once instead of waiting for each screen's onDestroy to remove itself.
            activityList.clear()
        }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        mContext = this
        LoadSir.beginBuilder().addCallback(EmptyCallback()).addCallback(ErrorCallback()).commit()
        // the lists' load-more listeners need a footer to pull up
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ -> ClassicsFooter(context) }
        XUpdate.init(this, OKHttpUpdateHttpService())
    }
}
