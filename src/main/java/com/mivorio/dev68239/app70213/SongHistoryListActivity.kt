/*
 * Shows the main channel's song history by passing its historyUrl to SongHistoryScreen, with a
 * title built from its channelName; the back action finishes the activity.
 */
package com.mivorio.dev68239.app70213

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.mivorio.dev68239.app70213.service.RadioChannel
import com.mivorio.dev68239.app70213.ui.theme.BanovinaTheme

/**
 * "POVIJEST PJESAMA" from the main screen: the main channel's song history page.
 */
class SongHistoryListActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The non-null assertion on historyUrl below holds only for a channel that has one, so a
        // different channel here must also have a history address.
        val channel = RadioChannel.MAIN
        setContent {
            BanovinaTheme {
                SongHistoryScreen(
                    url = channel.historyUrl!!,
                    title = "Povijest pjesama - ${channel.channelName}",
                    onBackClick = { finish() }
                )
            }
        }
    }
}
