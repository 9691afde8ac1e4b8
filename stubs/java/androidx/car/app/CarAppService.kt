// Stand-in for the Android for Cars App Library host API (not served by Maven Central):
// androidx.car.app.CarAppService, the service a car host binds to. Here nothing binds over IPC;
// a test calls createHostValidator() / onCreateSession() itself.
package androidx.car.app

import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.car.app.validation.HostValidator

abstract class CarAppService : Service() {
    abstract fun createHostValidator(): HostValidator

    abstract fun onCreateSession(): Session

    /**
     * Gives null here; the public service returns its binder to the host.
     */
    override fun onBind(intent: Intent?): IBinder? = null
}
