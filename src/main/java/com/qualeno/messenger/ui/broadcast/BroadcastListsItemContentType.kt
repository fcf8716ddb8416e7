package com.qualeno.messenger.ui.broadcast

/**
 * Maps an index to the content type of the item at that index.
 */
internal class BroadcastListsItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * The index must be within items, and the type comes from the item at that index.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
