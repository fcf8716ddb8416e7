/*
 * Turns an item-to-key lambda into an index-based key lookup over items.
 */
package com.qualeno.messenger.ui.chat

internal class ReactionStickersStripKeyMapper(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
