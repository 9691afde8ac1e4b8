/*
 * Holds the system splash screen for a fixed delay, then plays a short icon zoom and hands off to
 * MainActivity. onCreate installs the splash and sets a keep-on-screen condition tied to isReady.
 * It also registers an exit listener and starts a coroutine that sets isReady after
 * SPLASH_DURATION, which lets the exit listener run. Every path, including error paths, ends in
 * startMainActivity.
 */
package com.mivorio.dev68239.app70213

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.activity.ComponentActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashActivity : ComponentActivity() {
    /**
     * Read by the keep-on-screen condition, so the splash stays up while this is false; only the
     * delay coroutine sets it to true.
     */
    private var isReady = false
    
    companion object {
        private const val TAG = "SplashActivity"
        private const val SPLASH_DURATION = 2000L
        private const val ANIMATION_DURATION = 800L
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        // Installed before super.onCreate, which is the order the splash screen library expects.
        val splashScreen = installSplashScreen()
        super.onCreate(savedInstanceState)
        
        try {
            splashScreen.setKeepOnScreenCondition {
                !isReady
            }
            
            splashScreen.setOnExitAnimationListener { splashScreenView ->
                try {
                    val iconView = splashScreenView.iconView
                    val rootView = splashScreenView.view
                    
                    // Without both views there is nothing to animate, so the splash is removed and
                    // navigation happens at once.
                    if (iconView == null || rootView == null) {
                        Log.w(TAG, "IconView or View is null, skipping animation")
                        splashScreenView.remove()
                        startMainActivity()
                        return@setOnExitAnimationListener
                    }
                    
                    // Both axes grow from 1.0 to 1.2 together over 800 ms, a 20 percent zoom of
                    // the icon.
                    val scaleXAnimator = ObjectAnimator.ofFloat(iconView, View.SCALE_X, 1.0f, 1.2f)
                    val scaleYAnimator = ObjectAnimator.ofFloat(iconView, View.SCALE_Y, 1.0f, 1.2f)
                    
                    val animatorSet = AnimatorSet().apply {
                        playTogether(scaleXAnimator, scaleYAnimator)
                        duration = ANIMATION_DURATION
                        interpolator = AccelerateDecelerateInterpolator()
                    }
                    
                    animatorSet.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {}
                        // Removing the splash and navigating wait until the zoom ends; the other
                        // callbacks do nothing.
                        override fun onAnimationEnd(animation: Animator) {
                            splashScreenView.remove()
                            startMainActivity()
                        }
                        override fun onAnimationCancel(animation: Animator) {}
                        override fun onAnimationRepeat(animation: Animator) {}
                    })
                    
                    animatorSet.start()
                } catch (e: Exception) {
                    Log.e(TAG, "Error setting up exit animation", e)
                    splashScreenView.remove()
                    startMainActivity()
                }
            }
            
            lifecycleScope.launch {
                try {
                    // With 2000 ms here, the splash shows for about two seconds, plus the 800 ms
                    // exit zoom.
                    delay(SPLASH_DURATION)
                    isReady = true
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Log.e(TAG, "Error in background loading", e)
                    startMainActivity()
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error in onCreate", e)
            startMainActivity()
        }
    }
    
    private fun startMainActivity() {
        try {
            // finish runs on both success and failure, so the splash activity never stays behind
            // MainActivity.
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        } catch (e: Exception) {
            Log.e(TAG, "Error starting MainActivity", e)
            finish()
        }
    }
}
