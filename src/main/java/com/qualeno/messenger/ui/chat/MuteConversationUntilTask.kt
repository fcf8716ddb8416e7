/*
 * Mutes one conversation until a fixed ISO instant, sending a null duration so only mutedUntil
 * carries the end; success calls reloadQuota and closes the dialog, and failure fills the error
 * state.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.ConversationDto
import kotlinx.coroutines.CoroutineScope

/** Fixed-date mute: muted=true and an ISO instant. */
internal suspend fun muteConversationUntilTask(
    chat: ChatRepository,
    chatId: String,
    iso: String,
    scope: CoroutineScope,
    conversation: MutableState<ConversationDto?>,
    showMuteDialog: MutableState<Boolean>,
    error: MutableState<String?>,
) {
    // runCatching sends any throwable from the call to onFailure, so nothing propagates to the
    // caller.
    runCatching { chat.muteConversation(chatId, muted = true, duration = null, mutedUntil = iso) }
        .onSuccess {
            reloadQuota(scope, chat, chatId, conversation)
            showMuteDialog.value = false
        }
        .onFailure { error.value = ApiError.message(it) }
}
