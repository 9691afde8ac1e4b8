/*
 * Robolectric tests that open the song history, song history list, TV and podcast activities from
 * the intents the app itself starts, found by clicking a content description on the main screen or
 * the "Vidi više" text on a stream screen. Each test then builds the target activity from that
 * intent and checks what its WebView loads, the ad view, or the TV player's state across pause and
 * resume. In the song history, TV and podcast tests, a tap near the top-left corner must finish
 * the screen.
 */
package com.mivorio.dev68239.app70213

import android.app.Activity
import android.content.Intent
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.activity.ApplicationViewModelFactory
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.media3.common.Player
import com.google.android.gms.ads.AdView
import com.mivorio.dev68239.app70213.service.RadioChannel
import com.mivorio.dev68239.app70213.viewmodel.TvViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Song history, TV and podcast screens, opened the way the app opens them. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    /**
     * The Compose test rule has no activity of its own, so each test hands it an activity's host
     * content to find and click nodes.
     */
    @get:Rule
    val rule = createComposeRule()

    private val app get() = RuntimeEnvironment.getApplication()

    /** Clicks a feature on the main screen and returns the intent it started. */
    private fun openFromMain(feature: String): Intent {
        // A freshly set-up main activity, so the click below runs its callbacks with this activity
        // as LocalContext.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        rule.setContent { main.composeHost().content() }
        rule.onNodeWithContentDescription(feature).performClick()
        // The started intent is only recorded, not launched, so the caller must build the next
        // activity from it.
        return shadowOf(app).nextStartedActivity
    }

    /**
     * Takes the first WebView among the host's direct children and throws if there is none.
     */
    private fun Activity.webView() = composeHost().let { host ->
        (0 until host.childCount).map { host.getChildAt(it) }.filterIsInstance<WebView>().first()
    }

    @Test
    fun songHistoryShowsTheChannelsPageFromVidiVise() {
        // Built with the TURBO channel name so that its "Vidi više" link leads to TURBO's history
        // page.
        val stream = Robolectric.buildActivity(
            StreamActivity::class.java,
            Intent(app, StreamActivity::class.java).putExtra("channel_name", RadioChannel.TURBO.channelName)
        ).setup().get()
        rule.setContent { stream.composeHost().content() }
        rule.onNodeWithText("Vidi više").performClick()

        // The history screen is built from exactly the intent the stream screen started.
        val history = Robolectric.buildActivity(SongHistoryActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val web = history.webView()
        assertEquals(RadioChannel.TURBO.historyUrl, shadowOf(web).lastLoadedUrl)
        assertTrue(web.settings.javaScriptEnabled)
        // LOAD_NO_CACHE means the page is fetched anew on each load rather than from cache.
        assertEquals(WebSettings.LOAD_NO_CACHE, web.settings.cacheMode)
        assertTrue((0 until history.composeHost().childCount).any { history.composeHost().getChildAt(it) is AdView })
        history.composeHost().savePng("song_history")

        // The tap at 40, 40 px from the top-left must make the screen finish.
        history.tap(40f, 40f)
        assertTrue(history.isFinishing)
    }

    @Test
    fun songHistoryWithoutUrlClosesAndALoadErrorBlanksThePage() {
        // With no url extra at all, the screen finishes during setup.
        assertTrue(Robolectric.buildActivity(SongHistoryActivity::class.java).setup().get().isFinishing)

        val history = Robolectric.buildActivity(
            SongHistoryActivity::class.java,
            Intent(app, SongHistoryActivity::class.java).putExtra("url", "https://www.sample-fm.example/x.html")
        ).setup().get()
        val web = history.webView()
        // -2 is WebViewClient.ERROR_HOST_LOOKUP, so a failed lookup must replace the page with
        // about:blank.
        shadowOf(web).webViewClient.onReceivedError(web, -2, "host lookup", "https://www.sample-fm.example/x.html")
        assertEquals("about:blank", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun songHistoryListShowsTheMainChannelsHistory() {
        // The main screen's "POVIJEST PJESAMA" control must open the list screen, which loads the
        // MAIN channel's history.
        val opened = openFromMain("POVIJEST PJESAMA")
        val list = Robolectric.buildActivity(SongHistoryListActivity::class.java, opened).setup().get()
        assertEquals(RadioChannel.MAIN.historyUrl, shadowOf(list.webView()).lastLoadedUrl)
    }

    @Test
    fun tvPlaysTheStreamWhileShownAndStreamScreenStopsItsOwnPlayer() {
        Loopback(8090).use { tv ->
            tv.stream("/live")
            val controller = Robolectric.buildActivity(TvActivity::class.java, openFromMain("GLEDAJ")).setup()
            val activity = controller.get()
            // Through the same ViewModelStore and factory as the activity's viewModels(), this
            // returns the activity's own TvViewModel.
            val player = ViewModelProvider.create(activity, ApplicationViewModelFactory(app))[TvViewModel::class].player
            // The player works on real threads, so the loop sleeps 20 ms and drains the main
            // looper until playback starts or 10 s pass.
            val deadline = System.currentTimeMillis() + 10_000
            while (!player.isPlaying && System.currentTimeMillis() < deadline) { Thread.sleep(20); idle() }
            assertTrue(player.isPlaying)
            assertEquals("/live", tv.requests.first())
            activity.composeHost().savePng("tv")

            controller.pause().stop()
            idle()
            // Leaving the screen must stop the player, which then reports STATE_IDLE.
            assertEquals(Player.STATE_IDLE, player.playbackState)
            controller.start().resume()
            activity.tap(40f, 40f)
            assertTrue(activity.isFinishing)
        }

        val stream = Robolectric.buildActivity(
            StreamActivity::class.java,
            Intent(app, StreamActivity::class.java).putExtra("channel_name", RadioChannel.MAIN.channelName)
        ).setup()
        // Reflection reads the stream screen's private TvViewModel, whose player must stay idle
        // there.
        val own = StreamActivity::class.java.getDeclaredField("tvViewModel").apply { isAccessible = true }
            .get(stream.get()) as TvViewModel
        assertEquals(Player.STATE_IDLE, own.player.playbackState)
        stream.pause().stop().destroy()
        // Even prepare() after destroy must leave the player in STATE_IDLE.
        own.player.prepare()
        assertEquals(Player.STATE_IDLE, own.player.playbackState)
    }

    @Test
    fun podcastShowsThePodcastPageAndBackCloses() {
        val podcast = Robolectric.buildActivity(PodcastActivity::class.java, openFromMain("PODCAST")).setup().get()
        assertEquals(PodcastActivity.PODCAST_URL, shadowOf(podcast.webView()).lastLoadedUrl)
        podcast.composeHost().savePng("podcast")
        podcast.tap(40f, 40f)
        assertTrue(podcast.isFinishing)
        // Back only finishes the activity; the test does not drive destruction.
        assertFalse(podcast.isDestroyed)
    }
}
