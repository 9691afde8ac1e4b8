/*
 * Follows playback through save and restore. A RadioViewModel plays or stops a channel, and a boot
 * broadcast lets BootReceiver choose which RadioService intent to start. RadioService is then
 * started with that intent and watched until its notification reports playback. Local servers
 * answer the stream requests so that playback can reach the playing state.
 */
package com.mivorio.dev68239.app70213

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import com.mivorio.dev68239.app70213.service.RadioChannel
import com.mivorio.dev68239.app70213.service.RadioService
import com.mivorio.dev68239.app70213.util.PreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The playback state saved by RadioViewModel, BootReceiver and RadioService. */
@RunWith(RobolectricTestRunner::class)
class BootRestartTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Boots: the service intent BootReceiver started, if any. */
    private fun boot(): Intent? {
        // Cleared first, so an earlier start is not taken for one made by this boot.
        shadowOf(app).clearStartedServices()
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        idle()
        return shadowOf(app).nextStartedService
    }

    /** Starts RadioService with [intent] as the system would. */
    private fun radioService(intent: Intent) = Robolectric.buildService(RadioService::class.java, intent).create().startCommand(0, 1)

    /** Its notification once [radio]'s stream answered and it plays ("Reprodukcija", after "Učitavanje..."). */
    private fun playingOn(radio: Loopback): String? {
        // Waits for both the stream request and the playing text, since the notification first
        // shows its loading text.
        idleUntil { radio.requests.isNotEmpty() && notificationText()!!.startsWith("Reprodukcija") }
        return notificationText()
    }

    /**
     * The test reads RadioService's status from the text of notification id 1.
     */
    private fun notificationText() = shadowOf(app.getSystemService(NotificationManager::class.java))
        .getNotification(1).extras.getString(Notification.EXTRA_TEXT)

    @Test
    fun bootRestartsTheChannelThatPlayedThroughRadioService() = Loopback(8022).use { turbo ->
        turbo.stream()
        val vm = freshRadioViewModel()
        PreferencesManager.INSTANCE.setAutoRestartEnabled(app, true)
        vm.playChannel(RadioChannel.TURBO)
        // With auto-restart on and TURBO played, boot starts RadioService.
        val restart = boot()!!
        assertEquals(RadioService::class.java.name, restart.component!!.className)
        // The channel travels in the intent as its enum name.
        assertEquals("TURBO", restart.getStringExtra("autoplay_channel"))
        radioService(restart)
        assertEquals("Reprodukcija: Turbo", playingOn(turbo))
    }

    @Test
    fun bootStartsMainOrNothingAndRadioServiceIgnoresAnUnknownName() = Loopback(9998).use { radio ->
        radio.stream()
        val vm = freshRadioViewModel()
        PreferencesManager.INSTANCE.setAutoRestartEnabled(app, true)
        // Nothing has played yet, so boot starts nothing, even with auto-restart on.
        assertNull(boot())
        vm.playChannel(RadioChannel.MAIN)
        val main = boot()!!
        // For MAIN a boolean extra is used instead of a channel name.
        assertTrue(main.getBooleanExtra("autoplay_main", false))
        radioService(main)
        assertEquals("Reprodukcija: Sample FM", playingOn(radio))

        PreferencesManager.INSTANCE.setAutoRestartEnabled(app, false)
        // With auto-restart off, boot starts nothing even though a channel has played.
        assertNull(boot())
        PreferencesManager.INSTANCE.setAutoRestartEnabled(app, true)
        vm.stopPlayback()
        // After stopPlayback there is nothing to restart.
        assertNull(boot())

        // "Turbo" differs in case from the enum name TURBO, so no channel matches and the service
        // shows only its ready text.
        radioService(Intent(app, RadioService::class.java).putExtra("autoplay_channel", "Turbo"))
        assertEquals("Spremno", notificationText())
    }
}
