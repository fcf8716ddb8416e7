/*
 * Maps a list index to the content type the given function assigns to that item.
 */
package com.qualeno.messenger.ui.broadcast

private class ItemsContentType(
    private val contentType: (item: Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index] as Any?)
    }
}
