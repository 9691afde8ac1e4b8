// Stand-in for the Android for Cars App Library host API (not served by Maven Central):
// androidx.car.app.CarToast. show() posts a real android.widget.Toast (seen by Robolectric's ShadowToast).
package androidx.car.app

import android.os.Handler
import android.os.Looper
import android.widget.Toast

class CarToast private constructor(
    private val carContext: CarContext,
    private val text: CharSequence,
    private val duration: Int,
) {
    fun show() {
        // CarToast and Toast use the same duration values (0 short, 1 long).
        val showToast = Runnable { Toast.makeText(carContext, text, duration).show() }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showToast.run()
        } else {
            Handler(Looper.getMainLooper()).post(showToast)
        }
    }

    companion object {
        const val LENGTH_SHORT = 0
        const val LENGTH_LONG = 1

        @JvmStatic
        fun makeText(carContext: CarContext, text: CharSequence, duration: Int): CarToast =
            CarToast(carContext, text, duration)
    }
}
