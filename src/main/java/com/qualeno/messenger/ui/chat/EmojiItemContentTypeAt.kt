/*
 * Adapts a per-emoji content type function into an index-based one by reading items[i] first.
 */
package com.qualeno.messenger.ui.chat

class EmojiItemContentTypeAt(
    private val contentType: (String) -> Any,
    private val items: List<String>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
