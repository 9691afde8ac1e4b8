/*
 * Opens the podcast page by handing a fixed address and the title "Podcast" to SongHistoryScreen
 * inside the app theme, and the back action finishes the activity.
 */
package com.mivorio.dev68239.app70213

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.mivorio.dev68239.app70213.ui.theme.BanovinaTheme

/**
 * "PODCAST" from the main screen: the station's podcast page.
 */
class PodcastActivity : ComponentActivity() {
    companion object {
        const val PODCAST_URL = "https://www.sample-fm.example/podcast"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            BanovinaTheme {
                // SongHistoryScreen is the same screen SongHistoryListActivity uses, here given a
                // different address and title.
                SongHistoryScreen(url = PODCAST_URL, title = "Podcast", onBackClick = { finish() })
            }
        }
    }
}
