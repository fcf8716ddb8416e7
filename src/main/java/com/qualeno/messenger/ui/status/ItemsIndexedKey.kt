/*
 * Turns an (index, item) key function into an index-only key by reading items[index].
 */
package com.qualeno.messenger.ui.status

private class ItemsIndexedKey(
    private val key: (index: Int, item: Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
