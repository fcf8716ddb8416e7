/*
 * Adapts a per-conversation key function to the index-based key lambda of a lazy list by looking
 * up items[index].
 */
package com.qualeno.messenger.ui.chat

import com.qualeno.messenger.data.api.ConversationDto

internal class ChatForwardKeyAt(
    private val key: (ConversationDto) -> Any,
    private val items: List<ConversationDto>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(
            items[index],
        )
    }
}
