// Stand-in for androidx.activity's ComponentActivity (an Android-only AAR that Maven Central does not
// serve): an Activity that is a LifecycleOwner and a ViewModelStoreOwner and hands out launchers for
// runtime permission results (asked through the platform's requestPermissions).
package androidx.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

open class ComponentActivity : Activity(), LifecycleOwner, ViewModelStoreOwner {
    private val lifecycleRegistry = LifecycleRegistry.createUnsafe(this)
    override val lifecycle: Lifecycle get() = lifecycleRegistry
    /**
     * A new store per activity instance in this stub, so view models do not survive a
     * configuration change as they do in AndroidX.
     */
    override val viewModelStore = ViewModelStore()

    private class Registration<O>(val contract: ActivityResultContract<*, O>, val callback: ActivityResultCallback<O>) {
        fun deliver(resultCode: Int, data: Intent?) = callback.onActivityResult(contract.parseResult(resultCode, data))
    }

    private val registrations = mutableListOf<Registration<*>>()

    /**
     * Registering after the activity has started is accepted here; AndroidX throws
     * IllegalStateException.
     */
    fun <I, O> registerForActivityResult(
        contract: ActivityResultContract<I, O>,
        callback: ActivityResultCallback<O>
    ): ActivityResultLauncher<I> {
        val requestCode = FIRST_REQUEST_CODE + registrations.size
        registrations.add(Registration(contract, callback))
        return object : ActivityResultLauncher<I>() {
            // Every contract launches as a permission request in this stub; AndroidX starts other
            // contracts' intents as activities.
            override fun launch(input: I) {
                // The only contract here is a permission request.
                val intent = contract.createIntent(this@ComponentActivity, input)
                requestPermissions(
                    intent.getStringArrayExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSIONS)!!,
                    requestCode
                )
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val registration = registrations.getOrNull(requestCode - FIRST_REQUEST_CODE) ?: return
        val data = Intent()
            .putExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSIONS, permissions)
            .putExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSION_GRANT_RESULTS, grantResults)
        registration.deliver(RESULT_OK, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    override fun onStart() {
        super.onStart()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
    }

    override fun onResume() {
        super.onResume()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    override fun onPause() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        super.onPause()
    }

    override fun onStop() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        super.onStop()
    }

    override fun onDestroy() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        if (!isChangingConfigurations) viewModelStore.clear()
        super.onDestroy()
    }

    private companion object {
        const val FIRST_REQUEST_CODE = 0xF000
    }
}

/** Granted only when every asked permission was granted. */
internal fun IntArray.allGranted() = isNotEmpty() && all { it == PackageManager.PERMISSION_GRANTED }
