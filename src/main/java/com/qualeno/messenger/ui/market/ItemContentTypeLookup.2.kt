package com.qualeno.messenger.ui.market

/** Maps a grid index to the content type of the item at that position. */
class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    /**
     * contentType receives the item itself, not its index. The index must be within items.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
