/*
 * A Robolectric test of one channel's stream screen: it rejects missing or unknown channel names,
 * sends stop and play service intents from the play and stop controls, opens the song history with
 * the channel's URL and title, and goes back. A Compose state holds the shown activity so the
 * rule's composition can switch to another channel's screen.
 */
package com.mivorio.dev68239.app70213

import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.mivorio.dev68239.app70213.service.RadioChannel
import com.mivorio.dev68239.app70213.service.RadioMediaService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The stream screen of a channel. */
@RunWith(RobolectricTestRunner::class)
class StreamScreenTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun streamScreenPlaysStopsOpensHistoryAndGoesBack() {
        // A null or unknown channel name makes the screen finish during setup.
        assertTrue(openStream(null).isFinishing)
        assertTrue(openStream("Nepoznat").isFinishing)
        // Reset before opening the screen, so the screen and this test share one RadioViewModel.
        val vm = freshRadioViewModel()
        val turbo = openStream("Turbo")
        var screen by mutableStateOf(turbo)
        // key(screen) rebuilds the rule's composition whenever another activity is assigned to
        // screen.
        rule.setContent { key(screen) { screen.composeHost().content() } }
        val app = shadowOf(turbo.application)

        // Another channel playing leaves this screen's play icon; pressing it stops that one first.
        vm.playChannel(RadioChannel.MAIN)
        // Drops the service start made by playChannel, so only intents from the click below are
        // checked.
        app.clearStartedServices()
        rule.onNodeWithContentDescription("Pokreni").performClick()
        // STOP for the playing MAIN channel must come before PLAY for TURBO.
        assertEquals(RadioMediaService.ACTION_STOP, app.nextStartedService.action)
        val play = app.nextStartedService
        assertEquals(RadioMediaService.ACTION_PLAY, play.action)
        assertEquals(RadioChannel.TURBO.streamUrl, play.getStringExtra("url"))
        turbo.composeHost().savePng("stream")
        rule.onNodeWithContentDescription("Zaustavi").performClick()
        assertEquals(RadioMediaService.ACTION_STOP, app.nextStartedService.action)
        rule.onNodeWithContentDescription("Pokreni").assertExists()

        rule.onNodeWithText("Vidi više").performClick()
        val history = shadowOf(turbo).nextStartedActivity
        assertEquals(SongHistoryActivity::class.java.name, history.component!!.className)
        assertEquals(RadioChannel.TURBO.historyUrl, history.getStringExtra("url"))
        // The title is "Povijest pjesama - " followed by the channel's name.
        assertEquals("Povijest pjesama - Turbo", history.getStringExtra("title"))
        rule.onNodeWithContentDescription("Natrag").performClick()
        assertTrue(turbo.isFinishing)

        screen = openStream("Domoljubni")
        rule.onNodeWithContentDescription("Pokreni").assertExists()
        // This channel shows a play control but no "Vidi više" link.
        rule.onNodeWithText("Vidi više").assertDoesNotExist()
    }
}
