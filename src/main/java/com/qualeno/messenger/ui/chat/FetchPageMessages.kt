/*
 * Loads a conversation's messages, giving null instead of throwing if the repository call fails.
 */
package com.qualeno.messenger.ui.chat

import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.MessageDto

private suspend fun fetchPageMessages(repository: ChatRepository, uuid: String): List<MessageDto>? =
    runCatching { repository.messages(uuid) }.getOrNull()
