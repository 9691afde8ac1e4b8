// Stand-in for Firebase Cloud Messaging (firebase-messaging, not served by Maven Central):
// com.google.firebase.messaging.RemoteMessage, built directly by a test: an optional notification
// part (title, body) and a data map.
package com.google.firebase.messaging

class RemoteMessage @JvmOverloads constructor(
    val notification: Notification? = null,
    val data: Map<String, String> = emptyMap(),
) {
    /**
     * Unlike Firebase's Notification, this one is publicly constructible and holds only title and
     * body.
     */
    class Notification(val title: String?, val body: String?)
}
