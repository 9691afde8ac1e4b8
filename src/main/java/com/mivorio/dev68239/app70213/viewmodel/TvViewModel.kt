package com.mivorio.dev68239.app70213.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer

/**
 * Owns the player of the station's TV stream; it starts loading as soon as the view model is made.
 */
class TvViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The player begins fetching this address as soon as the view model is created.
     */
    companion object {
        const val TV_STREAM_URL = "http://tv.sample-fm.example:8090/live"
    }

    val player: ExoPlayer = ExoPlayer.Builder(application).build().apply {
        setMediaItem(MediaItem.fromUri(TV_STREAM_URL))
        // Set before prepare(), so playback starts on its own once the stream has buffered.
        playWhenReady = true
        prepare()
    }

    /**
     * The player is made in the constructor, so this is where it gets released.
     */
    override fun onCleared() {
        super.onCleared()
        player.release()
    }
}
