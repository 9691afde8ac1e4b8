/*
 * Drives the stream screen's recent-songs list through a desktop Compose test with its own clock,
 * against a local HTTPS server whose response body the test swaps between polls. It checks the
 * first fetch, that no request comes before 30 s, that a blank or broken body empties the list and
 * a good one fills it again, that the Christmas channel asks for nothing, and that a failed
 * connection keeps the last rows. Changing the key between the Turbo activity's content and the
 * Christmas StreamScreen discards the old screen, so each switch starts afresh.
 */
package com.mivorio.dev68239.app70213

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.v2.runDesktopComposeUiTest
import com.mivorio.dev68239.app70213.service.RadioChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** The stream screen's recent songs from the channel's song_history.json. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class RecentSongsTest {
    private fun ComposeUiTest.rows() = onAllNodesWithText(" - ", substring = true).fetchSemanticsNodes()
        .map { it.config[SemanticsProperties.Text].single().text }

    // A small window: the test draws a frame per 16 ms of its clock, and the polls are 30 s apart.
    @Test
    fun recentSongsPollEvery30sAndAFailedConnectionKeepsThem() = runDesktopComposeUiTest(width = 64, height = 64) {
        Loopback(443, https = true).use { feed -> recentSongs(feed) }
    }

    private fun ComposeUiTest.recentSongs(feed: Loopback) {
        val songs = """[{"artist":"A","title":"1"},{"artist":"B","title":" "},{"artist":"C","title":"3"},{"artist":"D","title":"4"}]"""
        // The server reads this on each request, so assigning it changes the next response.
        var body = songs
        feed.serve("/") { body }
        val vm = freshRadioViewModel()
        val turbo = openStream("Turbo")
        var bozic by mutableStateOf(false)
        setContent {
            // A new key value discards the old screen's composition, and its polling stops with
            // it.
            key(bozic) {
                if (!bozic) turbo.composeHost().content()
                else CompositionLocalProvider(LocalContext provides turbo, LocalConfiguration provides turbo.resources.configuration,
                    LocalView provides turbo.composeHost()) { StreamScreen(RadioChannel.BOZIC, vm) }
            }
        }
        val shown = listOf("A - 1", "C - 3") // B has no title, D is the fourth
        waitUntil(timeoutMillis = 10_000) { rows() == shown }
        assertTrue("/turbo/song_history.json" in feed.requests)

        // Not asked again before 30 s; a blank or broken body clears the rows, a good one brings them back.
        val asked = feed.requests.size
        mainClock.advanceTimeBy(29_000)
        // Real time for any request the clock advance may have started.
        Thread.sleep(300)
        assertEquals(asked, feed.requests.size)
        // The first step reaches the 30 s mark; each later step is a full interval.
        var step = 1_000L
        // Empty, good, broken, good: the rows go empty, come back, go empty and come back.
        for (next in listOf("", songs, "[{", songs)) {
            body = next
            mainClock.advanceTimeBy(step)
            step = 30_000
            waitUntil(timeoutMillis = 10_000) { rows() == if (next == songs) shown else emptyList() }
        }

        // Božićni has no song list and asks for none.
        bozic = true
        val before = feed.requests.size
        mainClock.advanceTimeBy(30_000)
        Thread.sleep(300)
        waitForIdle()
        assertEquals(emptyList<String>(), rows())
        assertEquals(before, feed.requests.size)

        bozic = false
        waitUntil(timeoutMillis = 10_000) { rows() == shown }
        feed.close()
        // Counts the fetch failures the screen logs.
        val failed = { ShadowLog.getLogsForTag("StreamActivity").count { it.msg.startsWith("Error fetching") } }
        val failedBefore = failed()
        mainClock.advanceTimeBy(30_000)
        waitUntil(timeoutMillis = 10_000) { failed() > failedBefore }
        waitForIdle()
        // The failed fetch left the earlier rows in place, unlike a bad body, which clears them.
        assertEquals(shown, rows())
    }
}
