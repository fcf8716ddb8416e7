/*
 * Supplies a conversation's uuid as its lazy-list key, so uuids must be unique within one list.
 */
package com.qualeno.messenger.ui.chat

import com.qualeno.messenger.data.api.ConversationDto

internal class ChatForwardConversationKey : (ConversationDto) -> Any {
    override fun invoke(it: ConversationDto): Any {
        return it.uuid
    }
}
