/*
 * Persists radio playback flags and the last selected channel in one private SharedPreferences
 * file, so the state survives process restarts. Each setter opens an editor and calls apply, which
 * updates the in-memory values at once and writes to disk asynchronously. Getters read the same
 * file and default to false or null for keys never written. savePlaybackState and getPlaybackState
 * form a pair, storing the channel by enum name and rebuilding it with valueOf. The main-channel
 * and auto-restart flags use their own keys, independent of the general playing flag.
 */
package com.mivorio.dev68239.app70213.util;

import android.content.Context;
import android.content.SharedPreferences;


import com.mivorio.dev68239.app70213.service.RadioChannel;

import kotlin.Pair;

import kotlin.jvm.internal.Intrinsics;

public final class PreferencesManager {
    public static final PreferencesManager INSTANCE = new PreferencesManager();
    private static final String PREFS_NAME = "radio_banovina_prefs";
    private static final String KEY_IS_PLAYING = "is_playing";
    private static final String KEY_CURRENT_CHANNEL = "current_channel";
    private static final String KEY_AUTO_RESTART = "auto_restart_enabled";
    private static final String KEY_IS_MAIN_PLAYING = "is_main_playing";

    private PreferencesManager() {
    }

    private final SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public final void savePlaybackState(Context context, boolean isPlaying, RadioChannel radioChannel) {
        Intrinsics.checkNotNullParameter(context, "context");
        SharedPreferences.Editor edit = getPrefs(context).edit();
        edit.putBoolean(KEY_IS_PLAYING, isPlaying);
        // Passing null to putString removes the key, so a later read returns null for the channel.
        edit.putString(KEY_CURRENT_CHANNEL, radioChannel != null ? radioChannel.name() : null);
        edit.apply();
    }

    public final Pair<Boolean, RadioChannel> getPlaybackState(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        SharedPreferences prefs = getPrefs(context);
        boolean isPlaying = prefs.getBoolean(KEY_IS_PLAYING, false);
        String channelName = prefs.getString(KEY_CURRENT_CHANNEL, null);
        // valueOf throws IllegalArgumentException if the stored name does not match any current
        // RadioChannel constant, so a renamed constant breaks this read.
        return new Pair<>(Boolean.valueOf(isPlaying), channelName != null ? RadioChannel.valueOf(channelName) : null);
    }

    public final void setAutoRestartEnabled(Context context, boolean enabled) {
        Intrinsics.checkNotNullParameter(context, "context");
        SharedPreferences.Editor edit = getPrefs(context).edit();
        edit.putBoolean(KEY_AUTO_RESTART, enabled);
        edit.apply();
    }

    public final boolean isAutoRestartEnabled(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return getPrefs(context).getBoolean(KEY_AUTO_RESTART, false);
    }

    public final void saveMainChannelState(Context context, boolean isPlaying) {
        Intrinsics.checkNotNullParameter(context, "context");
        SharedPreferences.Editor edit = getPrefs(context).edit();
        edit.putBoolean(KEY_IS_MAIN_PLAYING, isPlaying);
        edit.apply();
    }

    public final boolean isMainChannelPlaying(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return getPrefs(context).getBoolean(KEY_IS_MAIN_PLAYING, false);
    }
}
