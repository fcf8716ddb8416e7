/*
 * Mutes one conversation for a duration string; on success it hands the scope and conversation
 * state to reloadQuota and closes the mute dialog, and on failure it writes the error state.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.ConversationDto
import kotlinx.coroutines.CoroutineScope

/** Duration mute: muted=true and a duration string. */
internal suspend fun muteConversationForDurationTask(
    chat: ChatRepository,
    chatId: String,
    duration: String,
    scope: CoroutineScope,
    conversation: MutableState<ConversationDto?>,
    showMuteDialog: MutableState<Boolean>,
    error: MutableState<String?>,
) {
    runCatching { chat.muteConversation(chatId, muted = true, duration = duration) }
        .onSuccess {
            reloadQuota(scope, chat, chatId, conversation)
            // The dialog closes only on success, so after a failure it stays open beside the error
            // message.
            showMuteDialog.value = false
        }
        .onFailure { error.value = ApiError.message(it) }
}
