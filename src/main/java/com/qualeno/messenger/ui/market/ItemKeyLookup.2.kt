package com.qualeno.messenger.ui.market

/** Maps a grid index to the key of the item at that position. */
class ItemKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    /**
     * The index must be within items; an index out of range throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
