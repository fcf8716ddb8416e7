/*
 * Turns an item-based content-type lambda into an index lookup over items.
 */
package com.qualeno.messenger.ui.chat

internal class ReactionStickersStripContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
