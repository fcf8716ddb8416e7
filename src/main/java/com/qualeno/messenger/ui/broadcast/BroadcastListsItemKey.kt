package com.qualeno.messenger.ui.broadcast

/**
 * Maps an index to the key of the item at that index.
 */
internal class BroadcastListsItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * The index must be within items, and the key comes from the item, not the index.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
