package com.mivorio.dev68239.app70213.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;


import com.mivorio.dev68239.app70213.service.RadioChannel;
import com.mivorio.dev68239.app70213.service.RadioService;
import com.mivorio.dev68239.app70213.util.PreferencesManager;

import kotlin.Pair;

/**
 * Prima Android boot event i automatski startuje radio servis nakon restarta uređaja
 * Omogućava radio stanicama da automatski startuju u isto vrijeme kada se uređaj pokrene
 */
public final class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other broadcasts are ignored, so the service is only started for the boot-completed
        // action.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            PreferencesManager preferencesManager = PreferencesManager.INSTANCE;
            
            // Proveri da li je auto-restart omogućen
            if (preferencesManager.isAutoRestartEnabled(context)) {
                Intent serviceIntent = new Intent(context, RadioService.class);
                
                // Proveri da li je glavni kanal bio aktivan prije rebooting-a
                if (preferencesManager.isMainChannelPlaying(context)) {
                    serviceIntent.putExtra("autoplay_main", true);
                    // The main channel takes priority: when it was playing, the per-channel
                    // playback state is never consulted.
                    context.startService(serviceIntent);
                } else {
                    // Ako nije glavni kanal, proveri da li je neki drugi kanal bio aktivan
                    Pair<Boolean, RadioChannel> playbackState = preferencesManager.getPlaybackState(context);
                    boolean isPlaying = playbackState.getFirst();
                    RadioChannel channel = playbackState.getSecond();
                    
                    // The service is started only when both a playing flag and a channel are
                    // present; otherwise the boot ends with nothing started.
                    if (isPlaying && channel != null) {
                        // Ako je bio aktivan neki kanal prije rebooting-a, startuj taj kanal
                        serviceIntent.putExtra("autoplay_channel", channel.name());
                        context.startService(serviceIntent);
                    }
                }
            }
        }
    }
}
