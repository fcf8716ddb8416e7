/*
 * Unmutes one conversation by sending muted=false with no duration; success calls reloadQuota and
 * closes the mute dialog, and failure keeps the dialog open and writes the error state.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.ConversationDto
import kotlinx.coroutines.CoroutineScope

/** Unmute: muted=false. */
internal suspend fun unmuteConversationTask(
    chat: ChatRepository,
    chatId: String,
    scope: CoroutineScope,
    conversation: MutableState<ConversationDto?>,
    showMuteDialog: MutableState<Boolean>,
    error: MutableState<String?>,
) {
    // mutedUntil is left at its default here, unlike the fixed-date mute, which passes it.
    runCatching { chat.muteConversation(chatId, muted = false, duration = null) }
        .onSuccess {
            reloadQuota(scope, chat, chatId, conversation)
            showMuteDialog.value = false
        }
        .onFailure { error.value = ApiError.message(it) }
}
