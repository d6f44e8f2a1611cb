// Replaces com.tbruyelle.rxpermissions2.RxPermissions (not served): asks the system through the activity's
// ActivityResultRegistry and emits one Permission per name once the answer is known.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import java.util.concurrent.atomic.AtomicInteger

class RxPermissions(private val activity: FragmentActivity) {

    fun requestEach(vararg permissions: String): Observable<Permission> = Observable.create { emitter ->
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            permissions.forEach { emitter.onNext(Permission(it, true)) }
            emitter.onComplete()
            return@create
        }
        lateinit var launcher: ActivityResultLauncher<Array<String>>
        // Asks through the activity's result registry under a new key for each subscription,
        // whereas the library routes requests through a headless fragment that it adds to the
        // activity.
        launcher = activity.activityResultRegistry.register(
            "rxpermissions#" + counter.getAndIncrement(),
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            launcher.unregister()
            permissions.forEach { emitter.onNext(Permission(it, it !in missing || result[it] == true)) }
            emitter.onComplete()
        }
        launcher.launch(missing.toTypedArray())
    }

    companion object {
        private val counter = AtomicInteger()
    }
}
