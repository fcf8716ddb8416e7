/*
 * Removes memberId from conversation uuid through the repository, then records the result in the
 * caller's states.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ConversationDto
import kotlinx.coroutines.CoroutineScope

/**
 * Removes a member from the group and refreshes the conversation.
 */
internal class GroupInfoRemoveMember(
    private val chat: ChatRepository,
    private val uuid: String,
    private val memberId: Long,
    private val conversation: MutableState<ConversationDto?>,
    private val error: MutableState<String?>,
    private val busy: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Success stores the returned conversation and clears the error; failure stores the
        // exception message.
        runCatching { chat.removeMember(uuid, memberId) }
            .onSuccess {
                conversation.value = it.conversation
                error.value = null
            }
            .onFailure { error.value = it.message }
        // Runs after either outcome, because runCatching stops a failure from skipping it.
        busy.value = false
    }
}
