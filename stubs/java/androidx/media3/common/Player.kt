// Stand-in for androidx.media3's Player interface (media3 is not served by Maven Central):
// the playback controls, the Listener and the playback-state constants the app uses.
package androidx.media3.common

interface Player {

    /** Callbacks are delivered on the main looper. Both methods default to doing nothing. */
    interface Listener {
        fun onPlaybackStateChanged(playbackState: Int) {}
        fun onPlayerError(error: PlaybackException) {}
    }

    fun addListener(listener: Listener)
    fun removeListener(listener: Listener)

    /** One of STATE_IDLE, STATE_BUFFERING, STATE_READY, STATE_ENDED. */
    val playbackState: Int

    /** Whether playback proceeds once the player is ready. */
    var playWhenReady: Boolean

    /** True when the state is STATE_READY and playWhenReady is set. */
    val isPlaying: Boolean

    /** Milliseconds played of the current item. */
    val currentPosition: Long

    var volume: Float

    fun setMediaItem(mediaItem: MediaItem)
    fun clearMediaItems()
    fun prepare()
    fun play()
    fun stop()
    fun release()

    companion object {
        const val STATE_IDLE = 1
        const val STATE_BUFFERING = 2
        const val STATE_READY = 3
        const val STATE_ENDED = 4
    }
}
