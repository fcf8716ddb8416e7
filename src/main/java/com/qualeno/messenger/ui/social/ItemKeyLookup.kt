package com.qualeno.messenger.ui.social

/**
 * Maps an item index to the key of the item at that index.
 */
class ItemKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * An index outside items throws IndexOutOfBoundsException instead of returning a key.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
