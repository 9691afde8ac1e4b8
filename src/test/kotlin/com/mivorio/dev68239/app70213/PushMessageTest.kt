/*
 * Tests BanovinaFirebaseMessagingService on Robolectric. An incoming message must become a
 * high-priority notification whose tap opens MainActivity with the message's extras, and that
 * activity must show the message as a dialog. A message without a notification part is titled with
 * the station name while its data still travels in the open intent, and a new token is written to
 * the log.
 */
package com.mivorio.dev68239.app70213

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import com.google.firebase.messaging.RemoteMessage
import com.mivorio.dev68239.app70213.service.BanovinaFirebaseMessagingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog

/** Push messages. */
@RunWith(RobolectricTestRunner::class)
class PushMessageTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Created and returned directly; the tests call its callbacks themselves.
     */
    private val service = Robolectric.buildService(BanovinaFirebaseMessagingService::class.java).create().get()

    private val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * The notification posted most recently.
     */
    private fun lastNotification(): Notification = shadowOf(manager).allNotifications.last()

    @Test
    fun messageBecomesANotificationThatOpensMainActivityWithItsDialog() {
        service.onMessageReceived(RemoteMessage(RemoteMessage.Notification("Novi podcast", "Slušajte sada"), mapOf("link" to "p1")))
        val notification = lastNotification()
        assertEquals("Novi podcast", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Slušajte sada", notification.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(Notification.PRIORITY_HIGH, notification.priority)
        // High importance comes from the notification's channel, in addition to the notification's
        // own priority.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel(notification.channelId).importance)

        // The intent a tap would send: it opens MainActivity and carries the message's data, here
        // the link p1.
        val open = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, open.component!!.className)
        assertEquals("p1", open.getStringExtra("link"))
        // Starting MainActivity with that intent shows the title and body as a dialog.
        Robolectric.buildActivity(MainActivity::class.java, open).setup()
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("Novi podcast", dialog.title)
        assertEquals("Slušajte sada", dialog.message)
    }

    @Test
    fun messageWithoutNotificationPartIsTitledWithTheStationAndCarriesItsData() {
        service.onMessageReceived(RemoteMessage(data = mapOf("notification_body" to "Samo podaci", "id" to "7")))
        val notification = lastNotification()
        // The message has no title, so the station name is used.
        assertEquals("Sample FM", notification.extras.getString(Notification.EXTRA_TITLE))
        val open = shadowOf(notification.contentIntent).savedIntent
        // The fallback title is not put into the intent; only the message's own data is.
        assertNull(open.getStringExtra("notification_title"))
        assertEquals("Samo podaci", open.getStringExtra("notification_body"))
        assertEquals("7", open.getStringExtra("id"))

        service.onNewToken("tok-123")
        assertEquals("Novi FCM token: tok-123", ShadowLog.getLogsForTag("FCMService").last().msg)
    }
}
