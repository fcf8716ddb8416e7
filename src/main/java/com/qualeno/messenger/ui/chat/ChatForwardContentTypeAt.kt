/*
 * Adapts a per-conversation content-type function to the index-based form a lazy list expects.
 */
package com.qualeno.messenger.ui.chat

import com.qualeno.messenger.data.api.ConversationDto

internal class ChatForwardContentTypeAt(
    private val contentType: (ConversationDto) -> Any?,
    private val items: List<ConversationDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The index must lie within items; an index outside it throws IndexOutOfBoundsException.
        return contentType(
            items[index],
        )
    }
}
