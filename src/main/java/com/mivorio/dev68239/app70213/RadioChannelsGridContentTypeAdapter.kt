package com.mivorio.dev68239.app70213

// Maps a RadioChannelsGrid item index to the value produced by 'contentType'.
internal class RadioChannelsGridContentTypeAdapter(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * The index is resolved against items before contentType sees it, so items must not change
     * size meanwhile.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
