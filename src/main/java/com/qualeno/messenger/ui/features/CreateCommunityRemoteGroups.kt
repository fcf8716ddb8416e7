/*
 * Fetches conversations from the chat repository, returning any thrown exception as a failed
 * Result.
 */
package com.qualeno.messenger.ui.features

import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ConversationDto

suspend fun createCommunityRemoteGroups(chat: ChatRepository): Result<List<ConversationDto>> = runCatching {
    chat.conversations()
}
