// Stand-in for androidx.media3's ExoPlayer (media3 is not served by Maven Central):
// a player with no sound device. prepare() opens the media item's URL on a background daemon
// thread, reports READY on a 2xx answer, reads and drops the body until the stream ends (ENDED),
// and reports connection failures, timeouts and bad HTTP statuses as PlaybackException.
// Every listener call is posted to the main looper.
package androidx.media3.exoplayer

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.SocketTimeoutException
import java.net.URL
import java.net.URLConnection
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

interface ExoPlayer : Player {

    /** No audio output exists, so this is always 0 (no session). */
    val audioSessionId: Int

    class Builder(@Suppress("UNUSED_PARAMETER") context: Context) {

        /** Accepted and ignored; there is no audio output to react to. */
        fun setHandleAudioBecomingNoisy(@Suppress("UNUSED_PARAMETER") handleAudioBecomingNoisy: Boolean): Builder =
            this

        fun build(): ExoPlayer = StreamDrainingPlayer()
    }
}

private class StreamDrainingPlayer : ExoPlayer {

    private val mainHandler = Handler(Looper.getMainLooper())
    private val listeners = CopyOnWriteArrayList<Player.Listener>()

    /** Bumped by every cancel; a load only reports while its generation is still current. */
    private val generation = AtomicInteger()

    @Volatile private var loadThread: Thread? = null
    @Volatile private var connection: URLConnection? = null

    private var mediaItem: MediaItem? = null
    private var released = false
    private var readyAtMs = 0L
    private var frozenPositionMs = 0L

    @Volatile override var playbackState: Int = Player.STATE_IDLE
        private set

    @Volatile override var playWhenReady: Boolean = false

    /**
     * Not clamped; ExoPlayer keeps volume within 0..1.
     */
    override var volume: Float = 1.0f

    override val audioSessionId: Int get() = 0

    override val isPlaying: Boolean
        get() = playbackState == Player.STATE_READY && playWhenReady

    override val currentPosition: Long
        get() = if (playbackState == Player.STATE_READY) {
            // Advances in READY even when paused; ExoPlayer's position holds while playWhenReady
            // is false.
            frozenPositionMs + (SystemClock.elapsedRealtime() - readyAtMs)
        } else {
            frozenPositionMs
        }

    override fun addListener(listener: Player.Listener) {
        if (!released && listener !in listeners) listeners.add(listener)
    }

    override fun removeListener(listener: Player.Listener) {
        listeners.remove(listener)
    }

    override fun setMediaItem(mediaItem: MediaItem) {
        this.mediaItem = mediaItem
        // A prepared player switches to the new item straight away.
        if (!released && playbackState != Player.STATE_IDLE) startLoad(mediaItem)
    }

    override fun clearMediaItems() {
        mediaItem = null
        if (playbackState != Player.STATE_IDLE) {
            cancelLoad()
            changeState(Player.STATE_ENDED)
        }
    }

    override fun prepare() {
        if (released || playbackState != Player.STATE_IDLE) return
        val item = mediaItem
        if (item == null) {
            changeState(Player.STATE_ENDED)
        } else {
            startLoad(item)
        }
    }

    override fun play() {
        playWhenReady = true
    }

    override fun stop() {
        cancelLoad()
        changeState(Player.STATE_IDLE)
        // Position resets to 0 here; ExoPlayer's stop() keeps the playback position.
        frozenPositionMs = 0L
    }

    override fun release() {
        if (released) return
        stop()
        released = true
        listeners.clear()
        mainHandler.removeCallbacksAndMessages(null)
    }

    // --- state and listener delivery -------------------------------------------------------

    /** Sets the state; listeners are told (through the main looper) only when it changed. */
    private fun changeState(newState: Int) {
        val old = playbackState
        if (old == newState) return
        if (old == Player.STATE_READY) {
            frozenPositionMs += SystemClock.elapsedRealtime() - readyAtMs
        }
        if (newState == Player.STATE_READY) {
            readyAtMs = SystemClock.elapsedRealtime()
        }
        playbackState = newState
        mainHandler.post { for (l in listeners) l.onPlaybackStateChanged(newState) }
    }

    /** Runs [block] on the main looper unless the load of [gen] was cancelled meanwhile. */
    private fun postIfCurrent(gen: Int, block: () -> Unit) {
        mainHandler.post { if (gen == generation.get() && !released) block() }
    }

    private fun reportError(gen: Int, errorCode: Int, message: String, cause: Throwable?) {
        postIfCurrent(gen) {
            generation.incrementAndGet()
            val error = PlaybackException(message, cause, errorCode)
            mainHandler.post { for (l in listeners) l.onPlayerError(error) }
            changeState(Player.STATE_IDLE)
            frozenPositionMs = 0L
        }
    }

    // --- loading ----------------------------------------------------------------------------

    private fun startLoad(item: MediaItem) {
        cancelLoad()
        frozenPositionMs = 0L
        changeState(Player.STATE_BUFFERING)
        val gen = generation.get()
        val thread = Thread({ load(item.uri, gen) }, "ExoPlayer stand-in loader")
        thread.isDaemon = true
        loadThread = thread
        thread.start()
    }

    private fun cancelLoad() {
        generation.incrementAndGet()
        val conn = connection
        connection = null
        if (conn is HttpURLConnection) {
            try {
                conn.disconnect()
            } catch (_: Throwable) {
            }
        }
        loadThread?.interrupt()
        loadThread = null
    }

    private fun load(url: String, gen: Int) {
        fun cancelled() = gen != generation.get()

        // Connecting: open the URL and read the status line.
        val conn: URLConnection
        try {
            conn = URL(url).openConnection()
            conn.connectTimeout = CONNECT_TIMEOUT_MS
            conn.readTimeout = READ_TIMEOUT_MS
            connection = conn
            if (cancelled()) return
            if (conn is HttpURLConnection) {
                val status = conn.responseCode
                if (cancelled()) return
                if (status !in 200..299) {
                    conn.disconnect()
                    reportError(gen, PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS,
                        "Response code: $status", null)
                    return
                }
            } else {
                conn.connect()
            }
        } catch (e: Exception) {
            // A cancelled load reports nothing (reportError drops it).
            val code = when (e) {
                is MalformedURLException -> PlaybackException.ERROR_CODE_IO_UNSPECIFIED
                is SocketTimeoutException -> PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT
                is IOException -> PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED
                else -> PlaybackException.ERROR_CODE_IO_UNSPECIFIED
            }
            reportError(gen, code, "Cannot open $url (${e.message})", e)
            return
        }

        postIfCurrent(gen) { changeState(Player.STATE_READY) }

        // Playing: there is no sound device, so the body is read and dropped.
        try {
            conn.getInputStream().use { input ->
                val buffer = ByteArray(8192)
                while (!cancelled() && input.read(buffer) >= 0) {
                    // dropped
                }
            }
        } catch (e: IOException) {
            val code = if (e is SocketTimeoutException) PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT
            else PlaybackException.ERROR_CODE_IO_UNSPECIFIED
            reportError(gen, code, "Stream read failed: $url (${e.message})", e)
            return
        } finally {
            if (conn is HttpURLConnection) conn.disconnect()
        }
        postIfCurrent(gen) { changeState(Player.STATE_ENDED) }
    }

    private companion object {
        const val CONNECT_TIMEOUT_MS = 5_000
        const val READ_TIMEOUT_MS = 10_000
    }
}
