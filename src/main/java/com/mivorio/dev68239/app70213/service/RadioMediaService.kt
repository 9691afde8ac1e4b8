/*
 * Plays an internet radio stream in a background Android service built around one ExoPlayer.
 * Clients either bind through RadioServiceBinder and call playStream or stopPlayback, or send
 * ACTION_PLAY and ACTION_STOP intents, which the notification button also sends; every start ends
 * in startStreamInternal, which requests audio focus, resolves currentChannel from the URL and
 * reloads the player. The player listener turns state changes into the shared isPlaying flag, and
 * that flag drives the wake lock, the periodic status logging and the notification, moving the
 * service in and out of foreground. Playback errors feed a backoff retry loop on reconnectHandler,
 * and audio focus changes stop, duck or restart the stream. onCreate must run first, because it
 * builds the player, wake lock, handlers and audio manager that every other path uses.
 */
package com.mivorio.dev68239.app70213.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

import com.mivorio.dev68239.app70213.MainActivity
import com.mivorio.dev68239.app70213.R
import com.mivorio.dev68239.app70213.util.StreamLogger

import kotlin.math.pow

/**
 * The service is started with startService and bound at the same time, and it is in foreground
 * only while isPlaying is true. It returns START_NOT_STICKY, so the system does not recreate it
 * after killing it.
 */
class RadioMediaService : Service() {

    /**
     * onBind returns this same instance each time, so in-process clients reach the service object
     * directly.
     */
    private val binder = RadioServiceBinder()
    /**
     * Null if building the player failed, and again after onDestroy; every use goes through ?., so
     * those calls do nothing then.
     */
    private var player: ExoPlayer? = null
    /**
     * Found by matching the URL in RadioChannel.activeChannels; while null, updateNotification
     * returns early and scheduled retries do nothing.
     */
    private var currentChannel: RadioChannel? = null
    /**
     * Set to true only on STATE_READY with playWhenReady, and set to false on buffering, idle,
     * ended, error and stop. It gates the foreground notification, the wake lock check and the
     * reposting of status reports.
     */
    private var isPlaying = false
    /**
     * Epoch millis of the latest READY; status reports use it to print uptime.
     */
    private var startTime: Long = 0
    /**
     * Rebuilt on each start of monitoring and set to null by stopDetailedMonitoring.
     */
    private var monitoringHandler: Handler? = null
    /**
     * Runs the 60-second check loop from onCreate until onDestroy.
     */
    private var wakeLockCheckHandler: Handler? = null

    // Wake Lock management
    private var wakeLock: PowerManager.WakeLock? = null

    // Reconnection logic
    private var reconnectHandler: Handler? = null
    /**
     * With a cap of 5, the retry delays are 3, 6, 12, 24 and 48 s, about 93 s in total before the
     * loop gives up.
     */
    private val maxReconnectAttempts = 5
    /**
     * Reset to zero on READY, on ACTION_PLAY, in stopPlayback and when the cap is reached.
     */
    private var reconnectAttempts = 0
    /**
     * ConnectivityManager type of the last active network seen after a network error; null until
     * the first such error.
     */
    private var lastNetworkType: Int? = null

    // Audio focus management
    private var audioManager: AudioManager? = null
    /**
     * Mirrors the volume set on the player: 0.2 while ducking and 1.0 otherwise.
     */
    private var currentVolume = 1.0f
    /**
     * Captured at each focus loss; on regaining focus, volume or playback is restored only when
     * this is true.
     */
    private var wasPlayingBeforeFocusLoss = false
    /**
     * Starts at AUDIOFOCUS_GAIN, so a gain with no earlier loss restores nothing.
     */
    private var lastFocusChange = AudioManager.AUDIOFOCUS_GAIN

    /**
     * Handing back the outer instance only works for clients in the same process.
     */
    inner class RadioServiceBinder : Binder() {
        fun getService(): RadioMediaService = this@RadioMediaService
    }

    /**
     * StreamLogger is initialized before anything logs. audioManager must be set before any stream
     * starts, because requestAudioFocus returns false when it is null. wakeLockCheckHandler is
     * assigned before startWakeLockCheck, whose ?. call would otherwise post nothing.
     */
    override fun onCreate() {
        super.onCreate()
        StreamLogger.initialize(this)
        StreamLogger.log("Service created")
        createNotificationChannel()
        initializePlayer()
        initializeWakeLock()
        reconnectHandler = Handler(Looper.getMainLooper())
        wakeLockCheckHandler = Handler(Looper.getMainLooper())
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        startWakeLockCheck()
    }

    /**
     * Called only from onCreate, where player is still null, so a failure leaves it null. Because
     * playWhenReady is true, prepare() alone starts playback, and audio-becoming-noisy handling
     * pauses the player when the output becomes noisy, such as headphones being unplugged.
     */
    private fun initializePlayer() {
        try {
            player?.release()
            player = ExoPlayer.Builder(this)
                .setHandleAudioBecomingNoisy(true)
                .build()
                .apply {
                    addListener(playerListener)
                    playWhenReady = true
                }
        } catch (e: Exception) {
            StreamLogger.log("Error initializing ExoPlayer: ${e.message}", StreamLogger.LogType.ERROR)
        }
    }

    /**
     * Property initializers run when the object is constructed, before onCreate, so this listener
     * already exists when initializePlayer registers it.
     */
    private val playerListener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            when (playbackState) {
                // Rebuffering counts as not playing, so the notification drops out of foreground
                // and the status report loop stops reposting until the next READY.
                Player.STATE_BUFFERING -> {
                    StreamLogger.log("ExoPlayer buffering")
                    isPlaying = false
                }
                Player.STATE_READY -> {
                    StreamLogger.log("ExoPlayer ready")
                    // READY while paused (playWhenReady false) leaves isPlaying unchanged.
                    if (player?.playWhenReady == true) {
                        isPlaying = true
                        handlePlaybackStarted()
                    }
                }
                Player.STATE_ENDED -> {
                    StreamLogger.log("ExoPlayer ended")
                    isPlaying = false
                    handlePlaybackEnded()
                }
                Player.STATE_IDLE -> {
                    StreamLogger.log("ExoPlayer idle")
                    isPlaying = false
                }
            }
            // Runs after every state, so the notification always matches isPlaying.
            updateNotification()
        }

        override fun onPlayerError(error: PlaybackException) {
            StreamLogger.log("ExoPlayer error: ${error.message}", StreamLogger.LogType.ERROR)
            handlePlaybackError(error)
        }
    }

    private fun handlePlaybackStarted() {
        acquireWakeLock()
        reconnectAttempts = 0
        startDetailedMonitoring()
    }

    private fun handlePlaybackEnded() {
        releaseWakeLock()
        stopDetailedMonitoring()
    }

    /**
     * Connection failures, timeouts, bad HTTP status and bad content type go through the network
     * check; any other error, such as a decoding failure, goes straight to backoff. For example,
     * an HTTP 404 arrives as ERROR_CODE_IO_BAD_HTTP_STATUS and takes the network path.
     */
    private fun handlePlaybackError(error: PlaybackException) {
        isPlaying = false
        updateNotification()

        when (error.errorCode) {
            PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED,
            PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT,
            PlaybackException.ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE,
            PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS -> {
                handleNetworkError()
            }
            else -> {
                scheduleReconnect()
            }
        }
    }

    /**
     * A change of network type that is already connected restarts the stream after 1 s without
     * using a retry attempt; every other case uses backoff. On the first error lastNetworkType is
     * null, so any active network counts as a change: null to TYPE_WIFI restarts quickly.
     */
    private fun handleNetworkError() {
        StreamLogger.log("Network error detected - checking network state", StreamLogger.LogType.WARNING)

        val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetworkInfo is null when no network is active, which makes currentNetworkType
        // null.
        val networkInfo = connectivityManager.activeNetworkInfo

        val currentNetworkType = networkInfo?.type
        if (lastNetworkType != currentNetworkType) {
            StreamLogger.log("Network type changed from $lastNetworkType to $currentNetworkType")
            lastNetworkType = currentNetworkType

            // When the type changed but nothing is connected, the backoff path waits for the
            // network to come back.
            if (networkInfo?.isConnected == true) {
                // Posted on reconnectHandler, so stopPlayback and onDestroy cancel it.
                reconnectHandler?.postDelayed({
                    // currentChannel is read when the runnable runs, not when it is posted.
                    currentChannel?.let { channel ->
                        startStreamInternal(channel.streamUrl)
                    }
                }, 1000)
            } else {
                scheduleReconnect()
            }
        } else {
            scheduleReconnect()
        }
    }

    /**
     * The delay is 3000 * 2^reconnectAttempts: attempts 0, 1 and 4 give 3000, 6000 and 48000 ms.
     * At the cap the counter resets and the wake lock is released, so the next error starts a
     * fresh cycle of five. The counter advances even if currentChannel turns out to be null when
     * the runnable fires.
     */
    private fun scheduleReconnect() {
        if (reconnectAttempts >= maxReconnectAttempts) {
            Log.d(TAG, "Max reconnect attempts ($maxReconnectAttempts) reached")
            reconnectAttempts = 0
            releaseWakeLock()
            return
        }

        // Captured before posting, so the log inside the runnable shows the attempt number this
        // delay belongs to.
        val nextAttempt = reconnectAttempts + 1
        // Exponential backoff: 3s, 6s, 12s, ...
        val delayMillis = 3000 * (2.0.pow(reconnectAttempts.toDouble())).toLong()

        reconnectHandler?.postDelayed({
            currentChannel?.let { channel ->
                Log.d(TAG, "Attempting reconnect $nextAttempt/$maxReconnectAttempts after ${delayMillis}ms")
                startStreamInternal(channel.streamUrl)
            }
        }, delayMillis)
        // The counter returns to zero only through READY, a new play request, stopPlayback or the
        // cap.
        reconnectAttempts = nextAttempt
    }

    /**
     * A partial wake lock keeps the CPU running with the screen off. Because it is not reference
     * counted, one release() undoes any number of acquire() calls, and acquire() has no timeout,
     * so the lock stays held until released.
     */
    private fun initializeWakeLock() {
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock = powerManager.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            "RadioBanovina::StreamingWakeLock"
        ).apply {
            setReferenceCounted(false)
        }
    }

    /**
     * Acquired on READY and by the 60-second check; the isHeld test only picks which message is
     * logged.
     */
    private fun acquireWakeLock() {
        wakeLock?.let { lock ->
            if (!lock.isHeld) {
                StreamLogger.log("Acquiring wake lock")
                lock.acquire()
            } else {
                StreamLogger.log("Wake lock already held")
            }
        }
    }

    /**
     * Reached from playback end, stop, the retry cap and onDestroy, so it often runs with the lock
     * not held.
     */
    private fun releaseWakeLock() {
        wakeLock?.let { lock ->
            if (lock.isHeld) {
                StreamLogger.log("Releasing wake lock")
                lock.release()
            } else {
                StreamLogger.log("Wake lock not held")
            }
        }
    }

    /**
     * The runnable reposts itself every 60 s, first 60 s after onCreate, and keeps ticking while
     * idle; it only does work when isPlaying is true. onDestroy removes it.
     */
    private fun startWakeLockCheck() {
        wakeLockCheckHandler?.postDelayed(object : Runnable {
            override fun run() {
                if (isPlaying) {
                    wakeLock?.let { lock ->
                        if (!lock.isHeld) {
                            StreamLogger.log("Wake lock lost - reacquiring", StreamLogger.LogType.WARNING)
                            acquireWakeLock()
                        }
                    }

                    val runtime = Runtime.getRuntime()
                    // Integer division by 1048576 (2^20) gives MiB: 52,428,800 bytes becomes 50.
                    // "Available" is the headroom left before the heap limit.
                    val usedMemory = (runtime.totalMemory() - runtime.freeMemory()) / 1048576
                    val maxMemory = runtime.maxMemory() / 1048576
                    StreamLogger.log("Memory - Used: ${usedMemory}MB, Available: ${(maxMemory - usedMemory)}MB, Max: ${maxMemory}MB")

                    val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
                    val networkInfo = connectivityManager.activeNetworkInfo
                    val networkType = when {
                        networkInfo == null -> "No network"
                        networkInfo.type == ConnectivityManager.TYPE_WIFI -> "WiFi"
                        networkInfo.type == ConnectivityManager.TYPE_MOBILE -> "Mobile"
                        else -> "Other"
                    }
                    // The WiFi RSSI is bucketed by calculateSignalLevel into 5 levels; other
                    // network types report Unknown.
                    val signalLevel = when {
                        networkInfo == null -> "N/A"
                        networkInfo.type == ConnectivityManager.TYPE_WIFI -> {
                            val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                            val wifiInfo = wifiManager.connectionInfo
                            "${WifiManager.calculateSignalLevel(wifiInfo.rssi, 5)}/5"
                        }
                        else -> "Unknown"
                    }
                    StreamLogger.log("Network - Type: $networkType, Strength: $signalLevel")
                }

                // Reposted outside the isPlaying block, so the loop outlives pauses.
                wakeLockCheckHandler?.postDelayed(this, 60000)
            }
        }, 60000)
    }

    /**
     * Resets startTime so uptime counts from the latest READY. The report repeats every 30 s; the
     * first tick that finds isPlaying false does not repost, which ends the loop until the next
     * READY starts a new one.
     */
    private fun startDetailedMonitoring() {
        startTime = System.currentTimeMillis()
        monitoringHandler = Handler(Looper.getMainLooper())
        monitoringHandler?.postDelayed(object : Runnable {
            override fun run() {
                if (isPlaying) {
                    // For example, 95,000 ms since READY prints as "Uptime: 95s".
                    val uptime = (System.currentTimeMillis() - startTime) / 1000
                    StreamLogger.log("=== Status Report (Uptime: ${uptime}s) ===")

                    player?.let { p ->
                        try {
                            StreamLogger.log(
                                "MediaPlayer - Playing: ${p.isPlaying}, " +
                                        "Position: ${p.currentPosition}ms, " +
                                        "AudioSession: ${p.audioSessionId}"
                            )
                        } catch (e: Exception) {
                            StreamLogger.log("Error getting MediaPlayer state: ${e.message}", StreamLogger.LogType.ERROR)
                        }
                    }

                    val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
                    val networkInfo = connectivityManager.activeNetworkInfo
                    val networkType = when {
                        networkInfo == null -> "No network"
                        networkInfo.type == ConnectivityManager.TYPE_WIFI -> {
                            val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                            val wifiInfo = wifiManager.connectionInfo
                            "WiFi (Signal: ${WifiManager.calculateSignalLevel(wifiInfo.rssi, 5)}/5)"
                        }
                        networkInfo.type == ConnectivityManager.TYPE_MOBILE -> "Mobile"
                        else -> "Other"
                    }
                    StreamLogger.log("Network - Type: $networkType, Connected: ${networkInfo?.isConnected}")

                    val runtime = Runtime.getRuntime()
                    val usedMemory = (runtime.totalMemory() - runtime.freeMemory()) / 1048576
                    val maxMemory = runtime.maxMemory() / 1048576
                    StreamLogger.log("Memory - Used: ${usedMemory}MB, Available: ${(maxMemory - usedMemory)}MB, Max: ${maxMemory}MB")

                    wakeLock?.let {
                        StreamLogger.log("Wake Lock - Held: ${it.isHeld}")
                    }

                    // The only repost, inside the isPlaying branch.
                    monitoringHandler?.postDelayed(this, 30000)
                }
            }
        }, 30000)
    }

    /**
     * Removes every pending report and drops the handler; the next start builds a new one.
     */
    private fun stopDetailedMonitoring() {
        monitoringHandler?.removeCallbacksAndMessages(null)
        monitoringHandler = null
    }

    /**
     * A snapshot for bound clients. The channel can be non-null with false, because stopping does
     * not clear currentChannel.
     */
    fun getCurrentPlaybackState(): Pair<RadioChannel?, Boolean> {
        return Pair(currentChannel, isPlaying)
    }

    /**
     * startService keeps the service alive after clients unbind. The ACTION_PLAY intent then
     * reaches onStartCommand, which resets reconnectAttempts and calls startStreamInternal with
     * the same URL.
     */
    fun playStream(url: String) {
        val intent = Intent(this, RadioMediaService::class.java).apply {
            action = ACTION_PLAY
            putExtra(EXTRA_URL, url)
        }
        startService(intent)
        startStreamInternal(url)
    }

    private fun handlePlayAction(url: String) {
        startStreamInternal(url)
    }

    /**
     * Every start goes through here: play requests, the notification, retries, regained focus and
     * network switches. If focus is denied it returns without touching the player and schedules no
     * retry. isPlaying changes only later, through the listener.
     */
    private fun startStreamInternal(url: String) {
        StreamLogger.log("Starting stream: $url")

        try {
            if (!requestAudioFocus()) {
                StreamLogger.log("Could not get audio focus", StreamLogger.LogType.ERROR)
                return
            }

            // null when the URL is not in activeChannels.
            currentChannel = RadioChannel.activeChannels.find { it.streamUrl == url }

            // Stopping and clearing before setMediaItem ensures the previous stream does not keep
            // playing alongside the new one.
            player?.apply {
                stop()
                clearMediaItems()
                setMediaItem(MediaItem.fromUri(url))
                prepare()
                play()
            }
        } catch (e: Exception) {
            // An exception here feeds the same backoff loop as player errors.
            StreamLogger.log("Error playing stream: ${e.message}", StreamLogger.LogType.ERROR)
            scheduleReconnect()
        }
    }

    override fun onBind(intent: Intent): IBinder = binder

    /**
     * The placeholder notification is replaced by updateNotification, which uses the same ID. A
     * null intent or an unknown action only returns.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Check if we need to call startForeground() before doing any other work
        if (isPlaying) { // Only if we're actually playing
            try {
                val notification = NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle("Radio Banovina")
                    .setContentText("Učitavanje...")
                    .setSmallIcon(R.drawable.ic_radio)
                    .build()

                // From Android Q, startForeground takes the media playback service type.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
                } else {
                    startForeground(NOTIFICATION_ID, notification)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error starting foreground in onStartCommand: ${e.message}")
            }
        }

        // Now handle the intent
        when (intent?.action) {
            ACTION_PLAY -> {
                // ACTION_PLAY without a URL extra is ignored.
                intent.getStringExtra(EXTRA_URL)?.let { url ->
                    reconnectAttempts = 0
                    handlePlayAction(url)
                }
            }
            ACTION_STOP -> {
                stopPlayback()
                abandonAudioFocus()
            }
        }

        return START_NOT_STICKY
    }

    /**
     * Pending retries are cancelled first, so a queued retry cannot restart the stream. isPlaying
     * is cleared here so updateNotification sees the stopped state without waiting for the
     * listener. currentChannel stays set, so the notification keeps a Play button for it.
     */
    fun stopPlayback() {
        try {
            reconnectHandler?.removeCallbacksAndMessages(null)
            reconnectAttempts = 0
            player?.stop()
            isPlaying = false
            releaseWakeLock()
            updateNotification()
        } catch (e: Exception) {
            Log.e(TAG, "Error stopping playback", e)
        }
    }

    /**
     * On O and later, the request is built with the same attributes and listener as in
     * requestAudioFocus.
     */
    private fun abandonAudioFocus() {
        audioManager?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val audioFocusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build())
                    .setOnAudioFocusChangeListener(audioFocusChangeListener)
                    .build()
                it.abandonAudioFocusRequest(audioFocusRequest)
            } else {
                @Suppress("DEPRECATION")
                it.abandonAudioFocus(audioFocusChangeListener)
            }
        }
    }

    /**
     * All handlers are emptied before the player is released and set to null, so no queued retry
     * or report runs against it afterwards.
     */
    override fun onDestroy() {
        super.onDestroy()
        abandonAudioFocus()
        stopDetailedMonitoring()
        reconnectHandler?.removeCallbacksAndMessages(null)
        wakeLockCheckHandler?.removeCallbacksAndMessages(null)
        releaseWakeLock()
        player?.release()
        player = null
    }

    /**
     * Channels exist only from Android O. IMPORTANCE_LOW shows the notification without sound, and
     * creating an existing channel ID again does not duplicate it.
     */
    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "Radio Banovina Playback",
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                description = "Background audio playback for Radio Banovina"
            }

            val notificationManager = getSystemService(NotificationManager::class.java)
            notificationManager?.createNotificationChannel(channel)
        }
    }

    /**
     * Nothing is posted until a channel is known. While playing, the notification is made
     * foreground and plain notify is the fallback. Otherwise it is detached from foreground, made
     * dismissable through setOngoing(false) and re-posted with the new text.
     */
    private fun updateNotification() {
        val channel = currentChannel ?: return

        val contentIntent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras. FLAG_IMMUTABLE sets the mutability that Android 12 and later require.
        val pendingContentIntent = PendingIntent.getActivity(
            this,
            0,
            contentIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val playPauseIcon = if (isPlaying) {
            R.drawable.ic_pause
        } else {
            R.drawable.ic_play
        }

        val playPauseTitle = if (isPlaying) "Pause" else "Play"

        // The Pause button sends ACTION_STOP, which stops and abandons focus. Play sends
        // ACTION_PLAY with the URL, which restarts the stream from scratch.
        val playPauseIntent = Intent(this, RadioMediaService::class.java).apply {
            action = if (isPlaying) ACTION_STOP else ACTION_PLAY
            putExtra(EXTRA_URL, channel.streamUrl)
        }
        val pendingPlayPauseIntent = PendingIntent.getService(
            this,
            0,
            playPauseIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val playPauseAction = NotificationCompat.Action.Builder(playPauseIcon, playPauseTitle, pendingPlayPauseIntent)
            .build()

        // setShowActionsInCompactView(0) refers to the single action added here.
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(channel.channelName)
            .setContentText(if (isPlaying) "Svira" else "Pauzirano")
            .setSmallIcon(R.drawable.ic_radio)
            .setOngoing(isPlaying)
            .setContentIntent(pendingContentIntent)
            .addAction(playPauseAction)
            .setStyle(androidx.media.app.NotificationCompat.MediaStyle()
                .setShowActionsInCompactView(0))
            .build()

        if (isPlaying) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
                } else {
                    startForeground(NOTIFICATION_ID, notification)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error starting foreground service: ${e.message}")
                val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.notify(NOTIFICATION_ID, notification)
            }
        } else {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // DETACH leaves the notification on screen after the service leaves
                    // foreground.
                    stopForeground(Service.STOP_FOREGROUND_DETACH)
                } else {
                    @Suppress("DEPRECATION")
                    stopForeground(false)
                }
                val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.notify(NOTIFICATION_ID, notification)
            } catch (e: Exception) {
                Log.e(TAG, "Error stopping foreground service: ${e.message}")
            }
        }
    }

    /**
     * True only for AUDIOFOCUS_REQUEST_GRANTED. A FAILED or DELAYED result, or a null
     * audioManager, gives false.
     */
    private fun requestAudioFocus(): Boolean {
        return audioManager?.let {
            val result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val audioFocusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build())
                    .setOnAudioFocusChangeListener(audioFocusChangeListener)
                    .build()
                it.requestAudioFocus(audioFocusRequest)
            } else {
                @Suppress("DEPRECATION")
                it.requestAudioFocus(
                    audioFocusChangeListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN
                )
            }
            result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
        } ?: false
    }

    /**
     * Both permanent and transient loss stop the stream outright rather than pausing it. For
     * example, a call brings LOSS_TRANSIENT while playing: wasPlayingBeforeFocusLoss becomes true
     * and playback stops, and the later GAIN restarts the current channel's URL through
     * startStreamInternal, which requests focus again.
     */
    private val audioFocusChangeListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        when (focusChange) {
            AudioManager.AUDIOFOCUS_LOSS -> {
                Log.d(TAG, "Audio focus loss - stopping playback")
                wasPlayingBeforeFocusLoss = isPlaying
                stopPlayback()
                lastFocusChange = focusChange
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                Log.d(TAG, "Audio focus loss transient - stopping playback")
                wasPlayingBeforeFocusLoss = isPlaying
                stopPlayback()
                lastFocusChange = focusChange
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                Log.d(TAG, "Audio focus loss transient can duck - reducing volume")
                wasPlayingBeforeFocusLoss = isPlaying
                // Ducks to 20% of full volume; the stream keeps playing.
                player?.volume = 0.2f
                currentVolume = 0.2f
                lastFocusChange = focusChange
            }
            AudioManager.AUDIOFOCUS_GAIN -> {
                Log.d(TAG, "Audio focus gain - last change was: $lastFocusChange, wasPlaying: $wasPlayingBeforeFocusLoss")
                if (wasPlayingBeforeFocusLoss) {
                    when (lastFocusChange) {
                        AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                            player?.volume = 1.0f
                            currentVolume = 1.0f
                        }
                        AudioManager.AUDIOFOCUS_LOSS, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                            currentChannel?.let { channel ->
                                Log.d(TAG, "Restarting stream after focus gain")
                                startStreamInternal(channel.streamUrl)
                            }
                        }
                    }
                }
                // Recording GAIN means a repeated gain matches neither restore branch.
                lastFocusChange = focusChange
            }
        }
    }

    companion object {
        private const val TAG = "RadioMediaService"

        /** ServiceActionRunner's default: restarts the current channel's stream. */
        @JvmStatic
        fun retryCurrentStream(service: RadioMediaService) {
            // Companion code can reach the instance's private members. Does nothing when no
            // channel is set.
            service.currentChannel?.let { service.startStreamInternal(it.streamUrl) }
        }
        /**
         * Used both for the intents built here and for matching in onStartCommand.
         */
        const val ACTION_PLAY = "com.mivorio.dev68239.app70213.action.PLAY"
        const val ACTION_STOP = "com.mivorio.dev68239.app70213.action.STOP"
        const val EXTRA_URL = "url"
        /**
         * One channel ID and one notification ID are shared by every notification path, so
         * foreground and plain notify update the same notification.
         */
        private const val CHANNEL_ID = "radio_banovina_playback"
        private const val NOTIFICATION_ID = 1
    }
}
