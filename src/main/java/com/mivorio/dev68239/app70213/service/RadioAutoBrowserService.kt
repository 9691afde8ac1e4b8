/*
 * Lists the active channels to car media clients and turns their session commands into PLAY and
 * STOP intents for RadioMediaService, keeping the session's playback state and metadata in step.
 * The callback, the static helpers and a background reader thread share state. play and stop
 * change currentChannel and isPlaying on the main thread, while currentSong is written by the
 * reader thread and read on the main thread. onCreate must build the session first, because every
 * helper writes to it. It then starts the metadata loop, which re-arms itself until onDestroy.
 */
package com.mivorio.dev68239.app70213.service

import android.content.Intent
import android.media.MediaDescription
import android.media.MediaMetadata
import android.media.browse.MediaBrowser
import android.media.session.MediaSession
import android.media.session.PlaybackState
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.service.media.MediaBrowserService
import android.util.Log
import java.net.HttpURLConnection
import java.net.URL

/**
 * Media browser for the car: lists the active channels, and its session plays them through
 * RadioMediaService. The current song of the channel is read from its infoUrl in a loop and shown
 * in the session metadata.
 */
class RadioAutoBrowserService : MediaBrowserService() {

    companion object {
        private const val TAG = "RadioAutoBrowserService"
        const val ROOT_ID = "root"
        /**
         * 15 000 ms are counted from the moment the reader thread posts, after its request ends,
         * so a slow request lengthens each cycle.
         */
        private const val METADATA_INTERVAL = 15000L

        /** Code 11: puts the cached current song into the session metadata. */
        @JvmStatic
        fun updateMetadataFromCache(service: RadioAutoBrowserService) {
            // With no channel chosen yet, the main channel is shown, which is also what onPlay
            // would start.
            val channel = service.currentChannel ?: RadioChannel.MAIN
            // The title falls back to the channel name when no song is cached. For example, right
            // after play switches channels and clears currentSong.
            service.session.setMetadata(
                MediaMetadata.Builder()
                    .putString(MediaMetadata.METADATA_KEY_TITLE, service.currentSong ?: channel.channelName)
                    .putString(MediaMetadata.METADATA_KEY_ARTIST, channel.channelName)
                    .build()
            )
        }

        /**
         * Code 12: reads the current song of the channel off the main thread, caches it, posts code
         * 11 and comes back after METADATA_INTERVAL while the service lives.
         */
        @JvmStatic
        fun runMetadataLoop(service: RadioAutoBrowserService) {
            // removeCallbacksAndMessages only clears what is already queued. This flag stops a
            // thread started before onDestroy from re-arming the loop when its posted code 12 runs
            // afterwards.
            if (service.destroyed) return
            // The address is taken before the thread starts, so the read uses the channel that is
            // current at that moment.
            val infoUrl = (service.currentChannel ?: RadioChannel.MAIN).infoUrl
            // The network read stays off the main thread, and as a daemon the thread does not keep
            // the process alive.
            Thread {
                if (infoUrl != null) {
                    try {
                        val connection = URL(infoUrl).openConnection() as HttpURLConnection
                        // A server that never answers fails after 5 s to connect, or after 5 s
                        // without data; the catch then logs and the loop goes on.
                        connection.connectTimeout = 5000
                        connection.readTimeout = 5000
                        try {
                            val song = connection.inputStream.bufferedReader().use { it.readText() }.trim()
                            // A blank answer keeps the previous song instead of clearing it.
                            if (song.isNotEmpty()) service.currentSong = song
                        } finally {
                            connection.disconnect()
                        }
                    } catch (e: Exception) {
                        // Failures are only logged; the posts below still run, so one error does
                        // not end the loop.
                        Log.e(TAG, "Error reading current song: ${e.message}")
                    }
                }
                // Handler.post may be called from this worker thread, so both codes run on the
                // main thread. They are posted even when infoUrl is null, which keeps the loop
                // alive for a channel without one.
                service.handler.post(ServiceActionRunner(service, 11))
                service.handler.postDelayed(ServiceActionRunner(service, 12), METADATA_INTERVAL)
            }.apply { isDaemon = true }.start()
        }
    }

    /**
     * Set in onCreate and released in onDestroy; the companion helpers and the callback all write
     * to it.
     */
    lateinit var session: MediaSession
    /**
     * Main-thread handler that carries the numbered actions; onDestroy clears every message on it.
     */
    val handler = Handler(Looper.getMainLooper())
    var currentChannel: RadioChannel? = null
    /**
     * Only play and stop change it, and updatePlaybackState reads it to choose PLAYING or STOPPED.
     */
    var isPlaying = false
    /**
     * Volatile because the reader thread writes it while the main thread reads it and play clears
     * it.
     */
    @Volatile var currentSong: String? = null
    @Volatile private var destroyed = false

    override fun onCreate() {
        super.onCreate()
        // The callback is attached and the session activated before the token is published, so the
        // first client finds a working session.
        session = MediaSession(this, TAG).apply {
            setCallback(MediaSessionCallback(this@RadioAutoBrowserService))
            isActive = true
        }
        // Clients that connect to the browser are handed this token to control the session.
        sessionToken = session.sessionToken
        // Publishes the full action set with STOPPED before anything plays.
        updatePlaybackState()
        // Runs the first metadata read at once instead of after the interval.
        handler.post(ServiceActionRunner(this, 12))
    }

    override fun onDestroy() {
        // Set before clearing the handler, so that a reader thread already running cannot re-arm
        // the loop.
        destroyed = true
        // Passing null removes every callback and message on the handler, both pending refreshes
        // and the delayed loop.
        handler.removeCallbacksAndMessages(null)
        session.release()
        super.onDestroy()
    }

    /**
     * Every caller receives the same root without extras; the client package is not checked here.
     */
    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?) = BrowserRoot(ROOT_ID, null)

    override fun onLoadChildren(parentId: String, result: Result<MutableList<MediaBrowser.MediaItem>>) {
        // Only the root has children; any other parent id gets an empty list.
        if (parentId != ROOT_ID) {
            result.sendResult(mutableListOf())
            return
        }
        // Builds one playable item per active channel, in list order. The enum name is the media
        // id, the key onPlayFromMediaId looks up.
        result.sendResult(RadioChannel.activeChannels.map { channel ->
            MediaBrowser.MediaItem(
                MediaDescription.Builder().setMediaId(channel.name).setTitle(channel.channelName).build(),
                MediaBrowser.MediaItem.FLAG_PLAYABLE
            )
        }.toMutableList())
    }

    /** Sends RadioMediaService its PLAY with the channel's stream, as RadioViewModel does. */
    fun play(channel: RadioChannel) {
        startService(Intent(this, RadioMediaService::class.java).apply {
            action = RadioMediaService.ACTION_PLAY
            putExtra(RadioMediaService.EXTRA_URL, channel.streamUrl)
        })
        // Another channel's song is not shown under this one while its own is read.
        if (channel != currentChannel) currentSong = null
        // The channel is recorded before any stream has loaded, and isPlaying turns true at once.
        currentChannel = channel
        isPlaying = true
    }

    fun stop() {
        // isPlaying turns false at once, but the session only shows it after updatePlaybackState
        // runs.
        startService(Intent(this, RadioMediaService::class.java).apply { action = RadioMediaService.ACTION_STOP })
        isPlaying = false
    }

    /**
     * Rebuilds the whole playback state from isPlaying alone. The position is reported as unknown
     * and the speed as 1.
     */
    fun updatePlaybackState() {
        session.setPlaybackState(
            PlaybackState.Builder()
                .setActions(
                    PlaybackState.ACTION_PLAY or PlaybackState.ACTION_PAUSE or PlaybackState.ACTION_STOP or
                        PlaybackState.ACTION_SKIP_TO_NEXT or PlaybackState.ACTION_SKIP_TO_PREVIOUS or
                        PlaybackState.ACTION_PLAY_FROM_MEDIA_ID or PlaybackState.ACTION_PLAY_FROM_SEARCH
                )
                .setState(
                    if (isPlaying) PlaybackState.STATE_PLAYING else PlaybackState.STATE_STOPPED,
                    PlaybackState.PLAYBACK_POSITION_UNKNOWN,
                    1f
                )
                .build()
        )
    }

    /**
     * Session callbacks from the car. Each one acts, then posts its ServiceActionRunner code so the
     * playback state is refreshed after the action.
     */
    class MediaSessionCallback(private val service: RadioAutoBrowserService) : MediaSession.Callback() {
        /**
         * Every function here does only one thing: it calls updatePlaybackState on the given
         * service.
         */
        companion object {
            @JvmStatic fun refreshAfterSkipToNext(service: RadioAutoBrowserService) = service.updatePlaybackState()
            @JvmStatic fun refreshAfterPause(service: RadioAutoBrowserService) = service.updatePlaybackState()
            @JvmStatic fun refreshAfterPlay(service: RadioAutoBrowserService) = service.updatePlaybackState()
            @JvmStatic fun refreshAfterSkipToPrevious(service: RadioAutoBrowserService) = service.updatePlaybackState()
            @JvmStatic fun refreshAfterStop(service: RadioAutoBrowserService) = service.updatePlaybackState()
            @JvmStatic fun refreshAfterPlayFromMediaId(service: RadioAutoBrowserService) = service.updatePlaybackState()
            @JvmStatic fun refreshAfterSearchSix(service: RadioAutoBrowserService) = service.updatePlaybackState()
            @JvmStatic fun refreshAfterPlayFromSearch(service: RadioAutoBrowserService) = service.updatePlaybackState()
            @JvmStatic fun refreshAfterSearchEight(service: RadioAutoBrowserService) = service.updatePlaybackState()
            @JvmStatic fun refreshAfterSearchTen(service: RadioAutoBrowserService) = service.updatePlaybackState()
            @JvmStatic fun refreshAfterSearchEleven(service: RadioAutoBrowserService) = service.updatePlaybackState()
        }

        /**
         * Posting defers the work to a later turn of the main looper, after the current callback
         * has returned.
         */
        private fun refresh(code: Int) {
            service.handler.post(ServiceActionRunner(service, code))
        }

        private fun skip(step: Int) {
            val channels = RadioChannel.activeChannels
            val index = channels.indexOf(service.currentChannel ?: RadioChannel.MAIN)
            // floorMod keeps the index in range for negative steps. For example, from MAIN at
            // index 0, a step of -1 over n channels gives n-1, the last, where % would give -1. A
            // current channel missing from the active list has index -1, so next lands on the
            // first and previous on the second to last.
            service.play(channels[Math.floorMod(index + step, channels.size)])
        }

        override fun onPlay() {
            // Resumes the last chosen channel, or MAIN when none has been chosen yet.
            service.play(service.currentChannel ?: RadioChannel.MAIN)
            refresh(2)
        }

        override fun onPause() {
            // Pause and stop act the same way, both sending STOP; only the posted code differs.
            service.stop()
            refresh(1)
        }

        override fun onStop() {
            service.stop()
            refresh(4)
        }

        override fun onSkipToNext() {
            skip(1)
            refresh(0)
        }

        override fun onSkipToPrevious() {
            skip(-1)
            refresh(3)
        }

        override fun onPlayFromMediaId(mediaId: String?, extras: Bundle?) {
            // An id that matches no active channel plays nothing, but the refresh still runs, so
            // the state stays what it was.
            RadioChannel.activeChannels.find { it.name == mediaId }?.let { service.play(it) }
            refresh(5)
        }

        override fun onPlayFromSearch(query: String?, extras: Bundle?) {
            // A null or blank query matches nothing and falls back to MAIN. Otherwise the trimmed
            // query must be a case-insensitive substring of channelName, and the first match in
            // list order wins. For example, "  light " picks the channel named Light.
            val channel = RadioChannel.activeChannels.find {
                !query.isNullOrBlank() && it.channelName.contains(query.trim(), ignoreCase = true)
            } ?: RadioChannel.MAIN
            service.play(channel)
            refresh(7)
        }
    }
}
