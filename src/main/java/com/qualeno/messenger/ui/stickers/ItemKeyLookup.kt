/*
 * Adapts an item-based key function to an index-based one: reads items[index], then applies key.
 */
package com.qualeno.messenger.ui.stickers

class ItemKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
