package com.mivorio.dev68239.app70213

import com.mivorio.dev68239.app70213.service.RadioChannel

// Forwards the captured channel to the shared onChannelClick callback.
internal class RadioChannelClickAction(
    private val onChannelClick: (RadioChannel) -> Unit,
    private val channel: RadioChannel
) : () -> Unit {
    /**
     * Invokes the shared callback with the channel captured when this action was built.
     */
    override fun invoke() {
        onChannelClick(channel)
    }
}
