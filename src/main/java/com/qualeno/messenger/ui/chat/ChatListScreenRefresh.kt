package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.ConversationDto
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Reloads the chat list: the active conversations and, in parallel, the archived ones (the
 * Archived filter shows those). On success the error is cleared; on failure the list keeps what it
 * had and [error] holds the message. Runs in the calling coroutine (launched on the screen's
 * [scope] by its callers) and returns when both loads have ended.
 */
internal suspend fun chatListScreenRefresh(
    scope: CoroutineScope,
    chat: ChatRepository,
    conversations: MutableState<List<ConversationDto>>,
    error: MutableState<String?>,
    loading: MutableState<Boolean>,
) {
    loading.value = true
    try {
        conversations.value = coroutineScope {
            val archived = async { chat.conversations(archived = true) }
            val active = chat.conversations()
            active + archived.await()
        }
        error.value = null
    } catch (t: Throwable) {
        if (t is CancellationException) throw t
        error.value = ApiError.message(t)
    } finally {
        loading.value = false
    }
}
