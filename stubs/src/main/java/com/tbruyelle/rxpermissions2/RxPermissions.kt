// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2), written from this app's callers:
// request() gives an Observable<Boolean> that emits true at once when every permission is already
// granted, otherwise asks the system and emits whether all were granted.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import io.reactivex.Observable
import java.util.concurrent.atomic.AtomicInteger

class RxPermissions(private val activity: ComponentActivity) {

    fun request(vararg permissions: String): Observable<Boolean> = Observable.create { emitter ->
        val allGranted = permissions.all {
            ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
        }
        if (allGranted) {
            emitter.onNext(true)
            emitter.onComplete()
            return@create
        }
        val key = "rxpermissions#" + nextKey.incrementAndGet()
        lateinit var launcher: ActivityResultLauncher<Array<String>>
        launcher = activity.activityResultRegistry.register(
            key, ActivityResultContracts.RequestMultiplePermissions()
        ) { results ->
            launcher.unregister()
            emitter.onNext(permissions.isNotEmpty() && permissions.all { results[it] == true })
            emitter.onComplete()
        }
        launcher.launch(arrayOf(*permissions))
    }

    companion object {
        private val nextKey = AtomicInteger()
    }
}
