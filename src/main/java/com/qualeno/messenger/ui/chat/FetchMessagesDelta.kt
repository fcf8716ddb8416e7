/*
 * Fetches messages after the tip message; any exception thrown becomes a null result instead.
 */
package com.qualeno.messenger.ui.chat

import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.MessageDto

internal suspend fun fetchMessagesDelta(chat: ChatRepository, uuid: String, tipUuid: String): List<MessageDto>? =
    runCatching { chat.messagesAfter(uuid, tipUuid) }.getOrNull()
