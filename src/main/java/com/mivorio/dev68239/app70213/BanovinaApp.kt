/*
 * Sets up logging and crash capture on the main thread during onCreate, then moves ad and
 * analytics setup to a background coroutine. initializeServices configures and starts the mobile
 * ads SDK once per process, then fetches the analytics instance and records the app version and an
 * app_open event. Any exception there is logged and swallowed. Until that coroutine has run,
 * analytics is null, so logEvent calls made earlier are dropped without error.
 */
package com.mivorio.dev68239.app70213

import android.app.Application
import android.os.Bundle
import android.util.Log

import com.mivorio.dev68239.app70213.util.StreamLogger
import com.google.firebase.analytics.FirebaseAnalytics

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class BanovinaApp : Application() {
    companion object {
        private const val TAG = "BanovinaApp"
        private var isAdMobInitialized = false
    }

    /**
     * SupervisorJob keeps one failed child from cancelling the whole scope, and Main is only the
     * default, since the launch below overrides it with IO.
     */
    private val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var analytics: FirebaseAnalytics? = null

    override fun onCreate() {
        super.onCreate()
        
        // Inicijalizacija loggera
        StreamLogger.initialize(this)
        // CrashHandler captures whatever handler is the default when it is constructed, so it
        // chains to the one in place at this moment.
        CrashHandler.init(this)

        applicationScope.launch(Dispatchers.IO) {
            initializeServices()
        }
        
        // This can log before initializeServices has finished, since that work runs concurrently
        // on IO.
        Log.d(TAG, "BanovinaApp onCreate završen")
    }

    private fun preloadAds() {
    }

    private fun initializeServices() {
        try {
            // AdMob initialization (samo jednom)
            if (!isAdMobInitialized) {
                // Postavi request configuration prije inicijalizacije
                val requestConfiguration = com.google.android.gms.ads.RequestConfiguration.Builder()
                    .setTagForChildDirectedTreatment(com.google.android.gms.ads.RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE)
                    .setTagForUnderAgeOfConsent(com.google.android.gms.ads.RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE)
                    .setTestDeviceIds(listOf()) // Prazna lista u produkciji
                    .build()
                
                com.google.android.gms.ads.MobileAds.setRequestConfiguration(requestConfiguration)
                
                // Inicijaliziraj AdMob
                com.google.android.gms.ads.MobileAds.initialize(this) { initializationStatus ->
                    // Označi kao inicializirano
                    isAdMobInitialized = true
                    
                    // Log status inicijalizacije
                    initializationStatus.adapterStatusMap.forEach { (adapter, status) ->
                        Log.d(TAG, "Adapter: $adapter Status: ${status.initializationState}")
                    }
                    preloadAds() // Preload ads nakon što je AdMob inicijaliziran
                }
            }

            // Firebase Analytics
            analytics = FirebaseAnalytics.getInstance(this)
            // getPackageInfo can throw when the package is not found, and the catch below absorbs
            // that, skipping the app_open event.
            analytics?.setUserProperty("app_version", packageManager.getPackageInfo(packageName, 0).versionName)
            analytics?.logEvent("app_open", null)
        } catch (e: Exception) {
            Log.e(TAG, "Error initializing services", e)
        }
    }

    fun logEvent(eventName: String, params: Bundle? = null) {
        try {
            analytics?.logEvent(eventName, params)
        } catch (e: Exception) {
            Log.e(TAG, "Error logging event: $eventName", e)
        }
    }

    /**
     * Writes only to logcat, with a timestamp such as 14:03:07.125, and nothing goes to a file.
     */
    fun logToFile(message: String) {
        try {
            // A new formatter per call avoids sharing SimpleDateFormat state between threads.
            val timestamp = SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault())
                .format(Date())
            Log.d(TAG, "[$timestamp] $message")
        } catch (e: Exception) {
            Log.e(TAG, "Error logging message: ${e.message}", e)
        }
    }

    override fun onTerminate() {
        Log.d(TAG, "===== ZATVARANJE APLIKACIJE =====")
        super.onTerminate()
    }
}
