package com.mivorio.dev68239.app70213

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import com.mivorio.dev68239.app70213.service.RadioChannel
import com.mivorio.dev68239.app70213.ui.theme.BanovinaTheme
import com.mivorio.dev68239.app70213.viewmodel.RadioViewModel
import com.mivorio.dev68239.app70213.viewmodel.TvViewModel

class StreamActivity : ComponentActivity() {

    private var tvViewModel: TvViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing name or a name not among the active channels closes the screen at once, before
        // any window or player setup.
        val channelName = intent.getStringExtra("channel_name")
        if (channelName == null) {
            finish()
            return
        }

        val channel = RadioChannel.activeChannels.find { it.channelName == channelName }
        if (channel == null) {
            finish()
            return
        }

        // Lets content draw under the status and navigation bars, which are hidden next for sticky
        // immersive playback.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                )

        // A separate TvViewModel built here rather than through a provider; it is stopped so its
        // player does not play under the stream screen.
        tvViewModel = TvViewModel(application)
        tvViewModel?.player?.stop()

        val radioViewModel = RadioViewModel.getInstance(application)

        setContent {
            BanovinaTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    StreamScreen(
                        channel = channel,
                        radioViewModel = radioViewModel
                    )
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This activity owns the TvViewModel instance, so its player is released and the reference
        // dropped when the activity goes away.
        tvViewModel?.player?.release()
        tvViewModel = null
    }
}
