/*
 * Robolectric tests of RadioMediaService covering playback started from a view model or by intent,
 * the foreground notification and its pause action, the wake lock, audio focus, and the retry
 * timing after stream errors. Tests hand intents to the service through send. They read its state
 * from the latest wake lock, which is held while playing, and from StreamLogger lines, where each
 * Starting stream line is one attempt and each ExoPlayer error line one failure. A Loopback on
 * port 9998 streams or answers 503, a plain socket there never answers, and with nothing listening
 * the connection is refused.
 */
package com.mivorio.dev68239.app70213

import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.PowerManager
import androidx.media3.exoplayer.ExoPlayer
import com.mivorio.dev68239.app70213.service.RadioChannel
import com.mivorio.dev68239.app70213.service.RadioMediaService
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowPowerManager

/** RadioMediaService, its player, notification, wake lock, reconnects and audio focus. */
@RunWith(RobolectricTestRunner::class)
class PlaybackServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val service = Robolectric.buildService(RadioMediaService::class.java).create()
    /**
     * Read again on every access, so it always checks the most recent wake lock.
     */
    private val lock: PowerManager.WakeLock get() = ShadowPowerManager.getLatestWakeLock()

    /**
     * Delivers the intent as a start command with start id 1.
     */
    private fun ServiceController<RadioMediaService>.send(intent: Intent) = withIntent(intent).startCommand(0, 1)

    private fun play() = Intent(app, RadioMediaService::class.java)
        .setAction(RadioMediaService.ACTION_PLAY).putExtra("url", RadioChannel.MAIN.streamUrl)

    private fun logged(prefix: String) = ShadowLog.getLogsForTag("StreamLogger").count { it.msg.startsWith(prefix) }

    /** The next stream start comes [millis] after the last error, not sooner; then waits for its error. */
    private fun restartsAfter(millis: Long) {
        val starts = logged("Starting stream")
        // Example: with 1000, after 999 ms the count is unchanged, and after one more millisecond
        // it has grown by one.
        idleFor(millis - 1)
        assertEquals(starts, logged("Starting stream"))
        idleFor(1)
        assertEquals(starts + 1, logged("Starting stream"))
        // Waits for the new attempt's own error, so the next delay is timed from that error.
        idleUntil(15) { logged("ExoPlayer error") == starts + 1 }
    }

    @Test
    fun playReachesReadyAndTheNotificationsPauseStopsIt() = Loopback(9998).use { radio ->
        radio.stream()
        val binder = service.get().onBind(Intent())
        // Binding to this component returns this service's binder, so the view model talks to the
        // service under test.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, RadioMediaService::class.java), binder)
        val vm = freshRadioViewModel()
        idle()
        vm.playChannel(RadioChannel.MAIN)
        // Drains the started-service queue and delivers the last request made, the one from the
        // view model.
        service.send(generateSequence { shadowOf(app).nextStartedService }.last())
        idleUntil { lock.isHeld }

        val playing = shadowOf(service.get()).lastForegroundNotification
        assertEquals("Sample FM", playing.extras.getString(Notification.EXTRA_TITLE))
        // While playing, the notification's only action is Pause.
        val pause = playing.actions.single()
        assertEquals("Pause", pause.title)
        // The action's pending intent is delivered as a start command, the way a tap on it would
        // arrive.
        service.send(shadowOf(pause.actionIntent).savedIntent)
        assertFalse(lock.isHeld)
        val audio = shadowOf(app.getSystemService(Context.AUDIO_SERVICE) as AudioManager)
        // Focus is abandoned with the same listener it was requested with.
        assertEquals(audio.lastAudioFocusRequest.listener, audio.lastAbandonedAudioFocusRequest.onAudioFocusChangeListener)
        val notifications = app.getSystemService(NotificationManager::class.java)
        // The notification with id 1 now offers Play instead.
        assertEquals("Play", shadowOf(notifications).getNotification(1).actions.single().title)
        vm.refreshPlaybackState()
        assertFalse(vm.isPlaying.value)
    }

    @Test
    fun badStatusRestartsQuicklyOnceThenBacksOffFiveTimesAndGivesUp() = Loopback(9998).use { radio ->
        radio.serve("/", 503) { "" }
        service.send(play())
        idleUntil { logged("ExoPlayer error") == 1 }
        restartsAfter(1000) // the first error finds the network type changed (none before)
        // The back-off doubles from 3 s up to 48 s, which makes five more attempts.
        for (delay in listOf(3000L, 6000, 12000, 24000, 48000)) restartsAfter(delay)
        idleFor(200_000)
        // One first start, one quick restart and five backed-off starts make 7, and none follow in
        // the next 200 s.
        assertEquals(7, logged("Starting stream"))
    }

    @Test
    fun refusedAndTimedOutConnectionsTakeTheNetworkPathAndStopCancelsTheRetry() {
        // Nothing listens on the port here, so the connection is refused.
        service.send(play())
        idleUntil { logged("ExoPlayer error") == 1 }
        restartsAfter(1000)
        service.send(Intent(app, RadioMediaService::class.java).setAction(RadioMediaService.ACTION_STOP))
        idleFor(10_000) // the 3 s retry was pending
        // Still two starts, so stopping cancelled the pending retry.
        assertEquals(2, logged("Starting stream"))

        // A server that never answers times out; on a new network type that restarts in 1 s.
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Wifi is now the active network, a different type from before.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        ServerSocket(9998).use { silent ->
            service.send(play())
            // Blocks until the service connects; the socket then sends nothing until the third
            // error, the timeout, is logged.
            silent.accept()
            idleUntil(15) { logged("ExoPlayer error") == 3 }
        }
        restartsAfter(1000)
    }

    @Test
    fun anErrorAfterTheNetworkIsLostBacksOffUntilItReturns() {
        service.send(play())
        idleUntil { logged("ExoPlayer error") == 1 }
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(null)
        restartsAfter(1000)
        // Without a network the delays are first 1 s and then 3 s.
        restartsAfter(3000)
    }

    @Test
    fun focusLossStopsAndGainRestartsWhileDuckingOnlyLowersTheVolume() = Loopback(9998).use { radio ->
        radio.stream()
        service.send(play())
        idleUntil { lock.isHeld }
        val audio = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val focus = shadowOf(audio).lastAudioFocusRequest.listener
        // Both full and transient loss stop playback and release the lock; gaining focus starts
        // playback again.
        for (loss in listOf(AudioManager.AUDIOFOCUS_LOSS, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)) {
            focus.onAudioFocusChange(loss)
            assertFalse(lock.isHeld)
            focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
            idleUntil { lock.isHeld }
        }
        // The private player, read by reflection so its volume can be checked.
        val player = RadioMediaService::class.java.getDeclaredField("player").apply { isAccessible = true }.get(service.get()) as ExoPlayer
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK)
        // Ducking lowers the volume to 0.2 and keeps playback running.
        assertEquals(0.2f, player.volume)
        assertTrue(lock.isHeld)
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        assertEquals(1.0f, player.volume)
    }
}
