/*
 * Tests the car media browser under Robolectric. A shadow records what the service sets on its
 * MediaSession, and the tests read those records. The first test runs from the car-mode broadcast,
 * through a browser client listing channels, to the metadata loop reading songs from local
 * servers. The others cover the receiver's other actions and each session callback.
 */
package com.mivorio.dev68239.app70213

import android.app.UiModeManager
import android.content.ComponentName
import android.content.Intent
import android.media.AudioManager
import android.media.MediaMetadata
import android.media.browse.MediaBrowser
import android.media.session.MediaSession
import android.media.session.PlaybackState
import android.service.media.MediaBrowserService
import com.mivorio.dev68239.app70213.receiver.AutoDetectionReceiver
import com.mivorio.dev68239.app70213.service.RadioAutoBrowserService
import com.mivorio.dev68239.app70213.service.RadioChannel
import com.mivorio.dev68239.app70213.service.RadioMediaService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowMediaSession

/** Robolectric's MediaSession talks to a session manager that drops everything: keep what the app sets. */
@Implements(MediaSession::class)
class RecordingMediaSession : ShadowMediaSession() {
    /**
     * Last callback, metadata and playback state the app set; each setter call replaces the
     * previous value.
     */
    var callbackSet: MediaSession.Callback? = null
    var metadataSet: MediaMetadata? = null
    var stateSet: PlaybackState? = null

    @Implementation protected fun setCallback(callback: MediaSession.Callback?) { callbackSet = callback }

    @Implementation protected fun setMetadata(metadata: MediaMetadata?) { metadataSet = metadata }

    @Implementation protected fun setPlaybackState(state: PlaybackState?) { stateSet = state }
}

/** Android Auto media browser. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingMediaSession::class])
class AutoBrowserTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Calls the receiver directly instead of broadcasting, so the services it starts show up on
     * the application shadow.
     */
    private fun receive(action: String) = AutoDetectionReceiver().onReceive(app, Intent(action))

    /**
     * Reaches the recording shadow behind the service's real session.
     */
    private val RadioAutoBrowserService.recorded get() = Shadow.extract<RecordingMediaSession>(session)

    @Test
    fun carModeStartsTheBrowserWhichListsChannelsPlaysAndShowsTheCurrentSong() {
        Loopback(9998).use { radio ->
            radio.serve("/currentsong") { "Artist - Song" }
            receive(UiModeManager.ACTION_ENTER_CAR_MODE)
            // The receiver starts the browser service, and the test then creates the service from
            // that same intent.
            val start = shadowOf(app).nextStartedService
            assertEquals(RadioAutoBrowserService::class.java.name, start.component!!.className)
            val service = Robolectric.buildService(RadioAutoBrowserService::class.java, start).create().get()

            // The car connects as a media browser client and subscribes to the root.
            val component = ComponentName(app, RadioAutoBrowserService::class.java)
            // Makes bindService for this component return the service's own binder, so a real
            // MediaBrowser can connect to it.
            shadowOf(app).setComponentNameAndServiceForBindService(
                component, service.onBind(Intent(MediaBrowserService.SERVICE_INTERFACE))
            )
            val browser = MediaBrowser(app, component, MediaBrowser.ConnectionCallback(), null)
            browser.connect(); idle()
            // Filled in by the subscription callback once the root's children arrive.
            var items: List<MediaBrowser.MediaItem> = emptyList()
            browser.subscribe(browser.root, object : MediaBrowser.SubscriptionCallback() {
                override fun onChildrenLoaded(parentId: String, children: MutableList<MediaBrowser.MediaItem>) {
                    items = children
                }
            })
            idle()
            // Items arrive in active-channel order, each with the enum name as id and the channel
            // name as title.
            assertEquals(RadioChannel.activeChannels.map { it.name to it.channelName },
                items.map { it.mediaId to it.description.title.toString() })

            val session = service.recorded
            fun awaitSong(song: String, artist: String) {
                // The song is read on a background thread, so this polls up to 100 times, 50 ms
                // apart (about 5 s). Each pass drains the main looper so the posted metadata
                // update can run.
                for (i in 0 until 100) {
                    if (session.metadataSet?.getString(MediaMetadata.METADATA_KEY_TITLE) == song) break
                    Thread.sleep(50); idle()
                }
                assertEquals(song, session.metadataSet!!.getString(MediaMetadata.METADATA_KEY_TITLE))
                assertEquals(artist, session.metadataSet!!.getString(MediaMetadata.METADATA_KEY_ARTIST))
            }
            awaitSong("Artist - Song", "Sample FM")
            // Only one read has happened so far, because the loop waits its interval before asking
            // again; the query string comes from the channel's infoUrl.
            assertEquals("/currentsong?sid=1", radio.requests.single())

            // Cleared so that the next started service is the one this callback sends.
            shadowOf(app).clearStartedServices()
            session.callbackSet!!.onPlayFromMediaId(RadioChannel.TURBO.name, null); idle()
            val play = shadowOf(app).nextStartedService
            assertEquals(RadioMediaService.ACTION_PLAY, play.action)
            assertEquals(RadioChannel.TURBO.streamUrl, play.getStringExtra(RadioMediaService.EXTRA_URL))
            // The state is read after idle, since the callback posts its refresh to the main
            // handler.
            assertEquals(PlaybackState.STATE_PLAYING, session.stateSet!!.state)

            // The loop comes back after 15 s and reads the new channel's current song.
            Loopback(8022).use { turbo ->
                turbo.serve("/currentsong") { "Turbo Artist - Hit" }
                // Advancing by the 15 s interval runs the next loop turn, which now reads the new
                // channel's infoUrl.
                idleFor(15_000)
                awaitSong("Turbo Artist - Hit", "Turbo")
            }
            browser.disconnect()
            // onDestroy sets the flag and clears the handler, so the loop does not run on after
            // the test.
            service.onDestroy()
        }
    }

    @Test
    fun receiverOnlyLogsLeavingCarModeAndStopsPlaybackWhenAudioBecomesNoisy() {
        receive(UiModeManager.ACTION_EXIT_CAR_MODE)
        // Leaving car mode starts no service.
        assertNull(shadowOf(app).nextStartedService)
        receive(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
        val stop = shadowOf(app).nextStartedService
        assertEquals(RadioMediaService::class.java.name, stop.component!!.className)
        assertEquals(RadioMediaService.ACTION_STOP, stop.action)
    }

    @Test
    fun sessionCallbacksPickTheChannelAndRefreshThePlaybackState() {
        val service = Robolectric.buildService(RadioAutoBrowserService::class.java).create().get()
        val session = service.recorded
        val controls = session.callbackSet!!
        val channels = RadioChannel.activeChannels
        // nextStartedService removes the intent it returns, so each call consumes one start, and
        // null means none was started.
        fun played(): String? = shadowOf(app).nextStartedService?.getStringExtra(RadioMediaService.EXTRA_URL)

        // With no channel chosen, MAIN is index 0, so stepping back wraps to the last active
        // channel.
        controls.onSkipToPrevious(); idle()
        assertEquals(channels.last().streamUrl, played())
        // From the last channel, next wraps to the first, which the test expects to be MAIN.
        controls.onSkipToNext(); idle()
        assertEquals(RadioChannel.MAIN.streamUrl, played())
        // No channel name contains the query, so the search falls back to MAIN.
        controls.onPlayFromSearch("jazz", null); idle()
        assertEquals(RadioChannel.MAIN.streamUrl, played())
        // The query is trimmed and matched ignoring case.
        controls.onPlayFromSearch("  light ", null); idle()
        assertEquals(RadioChannel.LIGHT.streamUrl, played())
        controls.onPlayFromMediaId("UNKNOWN", null); idle()
        // An unknown id starts nothing and leaves the state at PLAYING.
        assertNull(played())
        assertEquals(PlaybackState.STATE_PLAYING, session.stateSet!!.state)

        controls.onPause(); idle()
        assertEquals(RadioMediaService.ACTION_STOP, shadowOf(app).nextStartedService.action)
        assertEquals(PlaybackState.STATE_STOPPED, session.stateSet!!.state)
        // Play resumes the last chosen channel, LIGHT, not MAIN.
        controls.onPlay(); idle()
        assertEquals(RadioChannel.LIGHT.streamUrl, played())
        assertEquals(PlaybackState.STATE_PLAYING, session.stateSet!!.state)
        service.onDestroy()
    }
}
