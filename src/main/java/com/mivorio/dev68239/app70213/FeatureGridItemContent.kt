/*
 * Renders one grid cell: the item at the index is read as a string-and-integer pair and handed to
 * FeatureItem with the click callback and icon size.
 */
package com.mivorio.dev68239.app70213

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp

// Content of a FeatureGrid cell, delegating to the shared FeatureItem composable.
internal class FeatureGridItemContent(
    private val items: List<Any?>,
    private val onFeatureClick: (String) -> Unit,
    private val iconSize: Dp
) {
    @Composable
    operator fun LazyGridItemScope.invoke(index: Int) {
        // Non-Pair items throw ClassCastException here.
        @Suppress("UNCHECKED_CAST")
        val item = items[index] as Pair<String, Int>
        FeatureItem(
            item.first,
            item.second,
            onFeatureClick,
            iconSize
        )
    }
}
