package com.mivorio.dev68239.app70213

// Yields no key for any RadioChannelsGrid item.
internal object RadioChannelsGridDefaultKey : (Any?) -> Any? {
    /**
     * Returning null for every item lets the grid fall back to its position-based keys.
     */
    override fun invoke(p1: Any?): Any? = null
}
