// Stand-in for Firebase Cloud Messaging (firebase-messaging, not served by Maven Central):
// com.google.firebase.messaging.FirebaseMessagingService. Nothing delivers messages; a test calls
// onMessageReceived / onNewToken on the service itself.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {
    open fun onMessageReceived(message: RemoteMessage) {}

    open fun onNewToken(token: String) {}

    /**
     * Null binder; the real service returns one.
     */
    final override fun onBind(intent: Intent?): IBinder? = null
}
