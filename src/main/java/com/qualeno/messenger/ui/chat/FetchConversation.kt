/*
 * Loads one conversation by uuid within netTimeoutMs and returns the outcome as a Result.
 */
package com.qualeno.messenger.ui.chat

import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ConversationDto
import kotlinx.coroutines.withTimeout

private suspend fun fetchConversation(
    netTimeoutMs: Long,
    chat: ChatRepository,
    uuid: String,
): Result<ConversationDto> {
    return try {
        Result.success(withTimeout(netTimeoutMs) { chat.conversation(uuid) })
    } catch (error: Throwable) {
        Result.failure(error)
    }
}
