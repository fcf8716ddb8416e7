/*
 * Marks busy, then, in a coroutine on the given scope, sends the current title draft to the
 * repository and stores the result.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ConversationDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Save handler for updating the group title through the repository.
 */
internal class GroupInfoSaveTitle(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val chat: ChatRepository,
    private val uuid: String,
    private val titleDraft: MutableState<String>,
    private val conversation: MutableState<ConversationDto?>,
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Set synchronously before launch, so busy is already true when invoke returns.
        busy.value = true
        scope.launch {
            // The draft is read when the coroutine runs, not when invoke was called.
            runCatching { chat.updateGroupTitle(uuid, titleDraft.value) }
                .onSuccess {
                    conversation.value = it
                    error.value = null
                }
                .onFailure { error.value = it.message }
            // Cleared after either outcome, since runCatching keeps failures from skipping it.
            busy.value = false
        }
    }
}
