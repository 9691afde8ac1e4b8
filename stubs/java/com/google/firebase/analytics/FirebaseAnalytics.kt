// Stand-in for Firebase Analytics (firebase-analytics, not served by Maven Central):
// com.google.firebase.analytics.FirebaseAnalytics. Nothing is sent anywhere: events and user
// properties go to Logcat (tag "FirebaseAnalytics") and are kept so a test can read them.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {
    private val eventList = mutableListOf<Pair<String, Bundle?>>()
    private val propertyMap = linkedMapOf<String, String?>()

    /** Test side: every logged event, oldest first (a copy). */
    val events: List<Pair<String, Bundle?>>
        get() = synchronized(this) { eventList.toList() }

    /** Test side: the last value set for each user property (a copy). */
    val userProperties: Map<String, String?>
        get() = synchronized(this) { LinkedHashMap(propertyMap) }

    /**
     * Keeps any name; Firebase drops invalid ones, such as names over 40 characters.
     */
    fun logEvent(name: String, params: Bundle?) {
        Log.d(TAG, "logEvent: $name $params")
        synchronized(this) { eventList += name to params }
    }

    fun setUserProperty(name: String, value: String?) {
        Log.d(TAG, "setUserProperty: $name=$value")
        synchronized(this) { propertyMap[name] = value }
    }

    companion object {
        private const val TAG = "FirebaseAnalytics"

        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
