/*
 * Suspends while fetching the thread's messages after afterId, delegating straight to the
 * repository's messagesAfter.
 */
package com.qualeno.messenger.ui.chat

import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.MessageDto

internal suspend fun deltaMessages(chat: ChatRepository, threadUuid: String, afterId: String): List<MessageDto> =
    chat.messagesAfter(threadUuid, afterId)
