/*
 * Draws a drawable resource as the channel icon, using the channel name as its accessibility
 * description and tinting it primary while playing, secondary otherwise.
 */
package com.mivorio.dev68239.app70213

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// Icon content of RadioChannelItem, tinted by the play state.
internal class RadioChannelItemIconContent(
    private val iconRes: Int,
    private val isPlaying: Boolean,
    private val innerIconSize: Dp,
    private val name: String
) {
    @Composable
    operator fun invoke() {
        // Padding is applied before size, so the 6 dp sits outside the icon area: with
        // innerIconSize 24 dp the icon occupies 36 dp overall.
        Icon(
            painter = painterResource(iconRes),
            contentDescription = name,
            modifier = Modifier
                .padding(6.dp)
                .size(innerIconSize),
            tint = if (isPlaying) MaterialTheme.colorScheme.primary
            else MaterialTheme.colorScheme.secondary
        )
    }
}
