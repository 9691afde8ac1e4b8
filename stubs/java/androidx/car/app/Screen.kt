// Stand-in for the Android for Cars App Library host API (not served by Maven Central):
// androidx.car.app.Screen. invalidate() counts calls and notifies an optional host listener,
// so the host part (a test) knows to ask onGetTemplate() again.
package androidx.car.app

import androidx.car.app.model.Template
import java.util.concurrent.atomic.AtomicInteger

abstract class Screen(val carContext: CarContext) {
    private val invalidations = AtomicInteger()

    /** Host side: how many times invalidate() has been called. */
    val invalidateCount: Int
        get() = invalidations.get()

    /** Host side: run on every invalidate(), on the calling thread. */
    @Volatile
    var onInvalidateListener: Runnable? = null

    abstract fun onGetTemplate(): Template

    fun invalidate() {
        invalidations.incrementAndGet()
        onInvalidateListener?.run()
    }
}
