/*
 * Holds the playback state the UI observes as three StateFlows and drives RadioMediaService in two
 * ways: start intents carry play and stop commands, and a binding reads back the service's actual
 * state. Binding begins in init, the first read happens once the connection arrives, and unbinding
 * happens in onCleared. playChannel and stopPlayback update the flows and PreferencesManager at
 * once, without waiting for the service to confirm. The companion's getInstance keeps one shared
 * instance, separate from any instance a ViewModel provider creates.
 */
package com.mivorio.dev68239.app70213.viewmodel

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import androidx.lifecycle.AndroidViewModel
import com.mivorio.dev68239.app70213.service.RadioChannel
import com.mivorio.dev68239.app70213.service.RadioMediaService
import com.mivorio.dev68239.app70213.util.PreferencesManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class RadioViewModel(application: Application) : AndroidViewModel(application) {
    companion object {
        @Volatile
        private var instance: RadioViewModel? = null
        
        fun getInstance(application: Application): RadioViewModel {
            return instance ?: synchronized(this) {
                instance ?: RadioViewModel(application).also { instance = it }
            }
        }
    }
    /**
     * Stays null until the binding connects, and becomes null again on disconnect; while it is
     * null, reads of the service state do nothing.
     */
    private var mediaService: RadioMediaService? = null
    
    private val _currentChannel = MutableStateFlow<RadioChannel?>(null)
    val currentChannel: StateFlow<RadioChannel?> = _currentChannel
    
    private val _isPlaying = MutableStateFlow(false)
    val isPlaying: StateFlow<Boolean> = _isPlaying
    
    private val _isMainPlaying = MutableStateFlow(false)
    val isMainPlaying: StateFlow<Boolean> = _isMainPlaying

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // The safe cast leaves mediaService null if the binder is of another type.
            val binder = service as? RadioMediaService.RadioServiceBinder
            mediaService = binder?.getService()
            
            // Initial sync
            refreshPlaybackState()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            mediaService = null
        }
    }

    // Start binding immediately on init
    init {
        bindMediaService()
    }
    
    private fun bindMediaService() {
        val context = getApplication<Application>()
        val serviceIntent = Intent(context, RadioMediaService::class.java)
        context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    
    private fun syncWithService() {
        mediaService?.let { service ->
            val (channel, playing) = service.getCurrentPlaybackState()
            _currentChannel.value = channel
            _isPlaying.value = playing
            // True only when the service is playing and the channel is MAIN; for example, (MAIN,
            // false) gives false.
            _isMainPlaying.value = playing && channel == RadioChannel.MAIN
        }
    }
    
    override fun onCleared() {
        super.onCleared()
        // Pairs with the bindService call made in init.
        getApplication<Application>().unbindService(serviceConnection)
    }

    fun playChannel(channel: RadioChannel) {
        val context = getApplication<Application>()
        
        // Stop current playback if any
        if (_isPlaying.value) {
            stopPlayback()
        }

        // Start new playback
        val serviceIntent = Intent(context, RadioMediaService::class.java).apply {
            action = RadioMediaService.ACTION_PLAY
            putExtra(RadioMediaService.EXTRA_URL, channel.streamUrl)
        }
        context.startService(serviceIntent)
        
        // Set right after sending the intent, not from the service's reply; refreshPlaybackState
        // later overwrites them with what the service reports.
        _currentChannel.value = channel
        _isPlaying.value = true
        _isMainPlaying.value = channel == RadioChannel.MAIN
        PreferencesManager.INSTANCE.savePlaybackState(context, true, channel)
        // Recorded separately, so the stored main-channel flag is true only when the channel being
        // played is MAIN.
        PreferencesManager.INSTANCE.saveMainChannelState(context, channel == RadioChannel.MAIN)
    }
    
    /**
     * Refresh the playback state from the service
     */
    fun refreshPlaybackState() {
        mediaService?.let { service ->
            // Fetch the current state from the service
            val (channel, playing) = service.getCurrentPlaybackState()
            _currentChannel.value = channel
            _isPlaying.value = playing
            _isMainPlaying.value = playing && channel == RadioChannel.MAIN
        }
    }

    fun stopPlayback() {
        val context = getApplication<Application>()
        val serviceIntent = Intent(context, RadioMediaService::class.java).apply {
            action = RadioMediaService.ACTION_STOP
        }
        context.startService(serviceIntent)
        
        // Clears all three flows together, so an observer never sees a channel while isPlaying is
        // false.
        _currentChannel.value = null
        _isPlaying.value = false
        _isMainPlaying.value = false
        PreferencesManager.INSTANCE.savePlaybackState(context, false, null)
        PreferencesManager.INSTANCE.saveMainChannelState(context, false)
    }

    /**
     * Always plays MAIN; if MAIN is already playing, it is stopped and started again rather than
     * turned off.
     */
    fun toggleMainChannel() {
        playChannel(RadioChannel.MAIN)
    }
}
