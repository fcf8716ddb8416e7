/*
 * Sets the disappearing-messages timer in seconds, then refetches the conversation and closes the
 * picker on success, or writes the error state on failure, and clears the busy flag either way.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.ConversationDto

/** Sets the disappearing-messages timer, then reloads the conversation. */
internal suspend fun setDisappearingTask(
    chat: ChatRepository,
    chatId: String,
    secs: Int,
    conversation: MutableState<ConversationDto?>,
    showDisappearPicker: MutableState<Boolean>,
    error: MutableState<String?>,
    disappearBusy: MutableState<Boolean>,
) {
    runCatching { chat.setDisappearing(chatId, secs) }
        .onSuccess {
            // A failed refetch is ignored: the old conversation value stays, yet the picker still
            // closes because the timer itself was set.
            runCatching { chat.conversation(chatId) }
                .onSuccess { conversation.value = it }
            showDisappearPicker.value = false
        }
        .onFailure { error.value = ApiError.message(it) }
    disappearBusy.value = false
}
