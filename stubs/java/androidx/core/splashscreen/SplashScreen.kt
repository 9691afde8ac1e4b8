// Stand-in for androidx.core's SplashScreen (Android-only AAR): a view with the app icon laid over the
// activity's window; the keep-on-screen condition is polled each frame, and once it is false the exit
// listener gets the splash view (or, without a listener, the splash view is removed).
package androidx.core.splashscreen

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

class SplashScreen private constructor(private val activity: Activity) {
    fun interface KeepOnScreenCondition {
        fun shouldKeepOnScreen(): Boolean
    }

    fun interface OnExitAnimationListener {
        fun onSplashScreenExit(splashScreenViewProvider: SplashScreenViewProvider)
    }

    private var keepOnScreen = KeepOnScreenCondition { false }
    private var exitListener: OnExitAnimationListener? = null
    private val handler = Handler(Looper.getMainLooper())
    private val provider = SplashScreenViewProvider(activity)

    fun setKeepOnScreenCondition(condition: KeepOnScreenCondition) {
        keepOnScreen = condition
    }

    fun setOnExitAnimationListener(listener: OnExitAnimationListener) {
        exitListener = listener
    }

    private fun install() {
        (activity.window.decorView as ViewGroup).addView(provider.view)
        handler.post(object : Runnable {
            override fun run() {
                if (activity.isDestroyed) return
                if (keepOnScreen.shouldKeepOnScreen()) {
                    handler.postDelayed(this, FRAME_MILLIS)
                } else {
                    exitListener?.onSplashScreenExit(provider) ?: provider.remove()
                }
            }
        })
    }

    companion object {
        private const val FRAME_MILLIS = 16L

        fun Activity.installSplashScreen(): SplashScreen = SplashScreen(this).also { it.install() }
    }
}

class SplashScreenViewProvider internal constructor(activity: Activity) {
    val iconView: View = ImageView(activity).apply { setImageDrawable(activity.applicationInfo.loadIcon(activity.packageManager)) }
    /**
     * This splash view has a fixed background colour, the app's launcher icon and a fixed
     * 240-pixel icon size, whereas the real SplashScreen takes the background and icon from the
     * theme's splash screen attributes.
     */
    val view: View = FrameLayout(activity).apply {
        setBackgroundColor(0xFF1E0024.toInt())
        addView(iconView, FrameLayout.LayoutParams(ICON_SIZE, ICON_SIZE, Gravity.CENTER))
    }

    fun remove() {
        (view.parent as? ViewGroup)?.removeView(view)
    }

    private companion object {
        const val ICON_SIZE = 240
    }
}
