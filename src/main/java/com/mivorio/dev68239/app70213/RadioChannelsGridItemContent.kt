/*
 * Renders one channel cell, marking it active only when it is the current channel by reference and
 * playback is on.
 */
package com.mivorio.dev68239.app70213

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.mivorio.dev68239.app70213.service.RadioChannel

// Content of a RadioChannelsGrid cell, delegating to the shared RadioChannelItem composable.
internal class RadioChannelsGridItemContent(
    private val items: List<Any?>,
    private val currentChannel: RadioChannel?,
    private val isPlaying: Boolean,
    private val onChannelClick: (RadioChannel) -> Unit
) {
    @Composable
    operator fun LazyGridItemScope.invoke(index: Int) {
        // Any non-RadioChannel item throws ClassCastException.
        val channel = items[index] as RadioChannel
        // The click action is remembered per callback and channel, so recomposition reuses it
        // until either changes.
        RadioChannelItem(
            channel.channelName,
            R.drawable.ic_radio,
            channel === currentChannel && isPlaying,
            remember(onChannelClick, channel) { RadioChannelClickAction(onChannelClick, channel) }
        )
    }
}
