/*
 * Same call as the delta fetch: messages after after, or null when the repository call throws.
 */
package com.qualeno.messenger.ui.chat

import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.MessageDto

private suspend fun fetchNestedDeltaMessages(
    repository: ChatRepository,
    uuid: String,
    after: String,
): List<MessageDto>? = runCatching { repository.messagesAfter(uuid, after) }.getOrNull()
