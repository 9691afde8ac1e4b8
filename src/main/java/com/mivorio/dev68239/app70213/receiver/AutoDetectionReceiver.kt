package com.mivorio.dev68239.app70213.receiver

import android.app.UiModeManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.util.Log
import com.mivorio.dev68239.app70213.service.RadioAutoBrowserService
import com.mivorio.dev68239.app70213.service.RadioMediaService

/**
 * Reacts to car-mode changes and to the audio-becoming-noisy broadcast; any other action falls
 * through the when and does nothing.
 */
class AutoDetectionReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "AutoDetectionReceiver"
    }

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        Log.d(TAG, "Received action: $action")

        when (action) {
            UiModeManager.ACTION_ENTER_CAR_MODE -> {
                Log.d(TAG, "Entering car mode")
                // Start media browser service when entering car mode
                val serviceIntent = Intent(context, RadioAutoBrowserService::class.java)
                // startService can throw when the app may not start background services, so the
                // failure is logged and the broadcast still completes.
                try {
                    context.startService(serviceIntent)
                } catch (e: Exception) {
                    Log.e(TAG, "Error starting service: ${e.message}")
                }
            }
            // Leaving car mode is only logged; the browser service started on entry is not stopped
            // here.
            UiModeManager.ACTION_EXIT_CAR_MODE -> {
                Log.d(TAG, "Exiting car mode")
            }
            AudioManager.ACTION_AUDIO_BECOMING_NOISY -> {
                Log.d(TAG, "Audio becoming noisy")
                // Stop playback when audio becomes noisy (e.g., headphones unplugged)
                val serviceIntent = Intent(context, RadioMediaService::class.java).apply {
                    setAction(RadioMediaService.ACTION_STOP)
                }
                try {
                    context.startService(serviceIntent)
                } catch (e: Exception) {
                    Log.e(TAG, "Error stopping playback: ${e.message}")
                }
            }
        }
    }
}
