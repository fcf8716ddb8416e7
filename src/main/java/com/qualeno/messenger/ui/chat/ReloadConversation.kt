/*
 * Reloads the conversation by uuid; any exception propagates to the caller uncaught.
 */
package com.qualeno.messenger.ui.chat

import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ConversationDto

internal suspend fun reloadConversation(chat: ChatRepository, uuid: String): ConversationDto =
    chat.conversation(uuid)
