package com.mivorio.dev68239.app70213.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.mivorio.dev68239.app70213.MainActivity
import com.mivorio.dev68239.app70213.R
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * Shows every incoming FCM message as a high-priority notification that opens MainActivity.
 */
class BanovinaFirebaseMessagingService : FirebaseMessagingService() {

    companion object {
        private const val TAG = "FCMService"
        private const val CHANNEL_ID = "radio_banovina_notifications"
    }

    /**
     * Only API 26 and above have channels; creating an existing channel again leaves it unchanged,
     * so calling this on every message is harmless.
     */
    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "Obavijesti",
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                enableLights(true)
                lightColor = Color.WHITE
                enableVibration(true)
            }

            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)

        Log.d(TAG, "Primljena FCM poruka: ${message.notification?.title}")

        createNotificationChannel()

        val intent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("notification_title", message.notification?.title)
            putExtra("notification_body", message.notification?.body)
            // Data payload entries go in after the title and body extras, so a data key named
            // "notification_title" or "notification_body" replaces them.
            message.data.forEach { (key, value) ->
                putExtra(key, value)
            }
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so an older
        // notification still showing opens with the extras of the newest message.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(message.notification?.title ?: "Sample FM")
            .setContentText(message.notification?.body)
            .setSmallIcon(R.drawable.ic_radio)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .build()

        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // The truncated millisecond time gives each message its own id, so notifications stack
        // instead of replacing each other; two in the same millisecond would collide.
        notificationManager.notify(System.currentTimeMillis().toInt(), notification)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.d(TAG, "Novi FCM token: $token")
    }
}
