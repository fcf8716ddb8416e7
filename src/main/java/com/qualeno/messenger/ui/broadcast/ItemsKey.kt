/*
 * Maps a list index to the key the given function derives from that item.
 */
package com.qualeno.messenger.ui.broadcast

private class ItemsKey(
    private val key: (item: Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
