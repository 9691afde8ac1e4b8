package com.mivorio.dev68239.app70213

// Maps a RadioChannelsGrid item index to the value produced by 'key'.
internal class RadioChannelsGridKeyAdapter(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Index must be within items; an out-of-range index throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
