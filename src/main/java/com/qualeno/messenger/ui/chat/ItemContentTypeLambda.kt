/*
 * Maps a list index to its item, then to that item's content type.
 */
package com.qualeno.messenger.ui.chat

internal class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(idx: Int): Any? = contentType(items[idx])
}
