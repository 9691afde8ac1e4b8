// Stand-in for the Android for Cars App Library host API (not served by Maven Central):
// androidx.car.app.Session. The host part (a test) gives the session its CarContext with attach().
package androidx.car.app

import android.content.Intent

abstract class Session {
    private var attachedContext: CarContext? = null

    /**
     * Throws before attach(), unlike the public Session.
     */
    val carContext: CarContext
        get() = checkNotNull(attachedContext) { "Session has no CarContext yet; call attach() first" }

    /** Host side: hands the session the CarContext it runs in. */
    fun attach(carContext: CarContext) {
        attachedContext = carContext
    }

    abstract fun onCreateScreen(intent: Intent): Screen
}
