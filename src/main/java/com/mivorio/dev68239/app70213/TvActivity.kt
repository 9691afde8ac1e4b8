/*
 * Draws a black full-screen page with a centred label and a back button, and ties the TV player
 * held by TvViewModel to the activity's visible lifetime. The player lives in the view model, so
 * it outlasts recreation of the activity. onStart resumes the player and onStop halts it, so it
 * only plays while the page is visible.
 */
package com.mivorio.dev68239.app70213

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.media3.common.Player
import com.mivorio.dev68239.app70213.ui.theme.BanovinaTheme
import com.mivorio.dev68239.app70213.viewmodel.TvViewModel

/**
 * "GLEDAJ" from the main screen: the TV stream full screen with a back button. The player plays
 * while the screen is shown and stops when it goes.
 */
class TvActivity : ComponentActivity() {
    /**
     * The viewModels() delegate keeps one TvViewModel across activity recreation, so the player is
     * built once and released only in its onCleared.
     */
    private val viewModel: TvViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            BanovinaTheme {
                Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
                    Text(
                        text = "Uživo TV",
                        color = Color.White,
                        modifier = Modifier.align(Alignment.Center)
                    )
                    IconButton(
                        onClick = { finish() },
                        modifier = Modifier.padding(16.dp).size(48.dp)
                    ) {
                        Icon(
                            painter = painterResource(id = R.drawable.ic_back),
                            contentDescription = "Natrag",
                            tint = Color.White
                        )
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        viewModel.player.apply {
            // A previous onStop leaves the player idle, so it must be prepared again before play.
            // On the first start the view model has already prepared it, so this step is skipped.
            if (playbackState == Player.STATE_IDLE) prepare()
            play()
        }
    }

    override fun onStop() {
        super.onStop()
        // stop() halts playback and frees the loaded media but keeps the player for the next
        // onStart; only the view model's onCleared releases it.
        viewModel.player.stop()
    }
}
