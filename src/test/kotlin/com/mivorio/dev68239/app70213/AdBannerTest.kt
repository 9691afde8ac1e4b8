/*
 * Drives AdBanner under a manual Compose clock inside a real view host. It checks the spinner, the
 * loading text after a load with no fill, and three reloads about 5 s apart. It also checks that
 * the ad view is destroyed when the banner leaves composition.
 */
package com.mivorio.dev68239.app70213

import android.app.Activity
import android.widget.FrameLayout
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.mivorio.dev68239.app70213.ui.components.AdBanner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Ad banner: the ads stand-in never fills, so the banner retries. */
@RunWith(RobolectricTestRunner::class)
class AdBannerTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun bannerShowsSpinnerThenRetriesANoFillThreeTimesAndDestroysItsViewWhenGone() {
        // A built activity with a FrameLayout host gives AdBanner a view tree for its ad view, and
        // LocalView below points at that host.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val host = FrameLayout(activity)
        activity.setContentView(host)
        // Setting this to false later removes AdBanner from composition.
        var shown by mutableStateOf(true)
        // With auto-advance off, frames and delays move only when the test advances the clock, so
        // the retry times can be checked to within 200 ms.
        rule.mainClock.autoAdvance = false
        rule.setContent {
            CompositionLocalProvider(
                LocalContext provides activity,
                LocalConfiguration provides activity.resources.configuration,
                LocalView provides host,
            ) { if (shown) AdBanner() }
        }
        // Matches any node that carries progress-bar range information, as a progress indicator
        // does.
        val spinner = SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)
        rule.onNode(spinner).assertExists()

        idle() // the view joins the host; the no-fill answer
        val banner = host.getChildAt(0) as AdView
        // The banner size is the screen width in dp by a height of 50.
        assertEquals(AdSize(activity.resources.configuration.screenWidthDp, 50), banner.adSize)
        assertEquals(1, banner.loadCount)
        rule.mainClock.advanceTimeByFrame()
        rule.onNodeWithText("Učitavanje oglasa...").assertExists()
        rule.onNode(spinner).assertDoesNotExist()
        // In each round the count has not moved 4900 ms after the last point, but has moved 200 ms
        // later. Each reload therefore fires between 4900 and 5100 ms.
        for (load in 2..4) {
            rule.mainClock.advanceTimeBy(4900)
            assertEquals(load - 1, banner.loadCount)
            rule.mainClock.advanceTimeBy(200)
            assertEquals(load, banner.loadCount)
            idle()
        }
        // Another 20 s brings no fifth load, so retrying ends after the third reload.
        rule.mainClock.advanceTimeBy(20_000); idle()
        assertEquals(4, banner.loadCount)

        shown = false
        // One frame lets the removed composition dispose, which destroys the ad view.
        rule.mainClock.advanceTimeByFrame()
        assertTrue(banner.isDestroyed)
    }
}
