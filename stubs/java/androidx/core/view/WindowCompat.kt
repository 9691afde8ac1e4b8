// Stand-in for androidx.core's WindowCompat (Android-only AAR): the status bar appearance through the
// platform's WindowInsetsController.
package androidx.core.view

import android.view.View
import android.view.Window
import android.view.WindowInsetsController

object WindowCompat {
    /**
     * Ignores view; unlike androidx.core, it has no fallback below API 30.
     */
    @JvmStatic
    fun getInsetsController(window: Window, view: View) = WindowInsetsControllerCompat(window)
}

class WindowInsetsControllerCompat(private val window: Window) {
    var isAppearanceLightStatusBars: Boolean
        get() = window.insetsController?.systemBarsAppearance?.and(LIGHT) == LIGHT
        set(value) {
            window.insetsController?.setSystemBarsAppearance(if (value) LIGHT else 0, LIGHT)
        }

    private companion object {
        const val LIGHT = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
    }
}
