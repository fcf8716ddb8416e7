/*
 * Wraps the delete-for-everyone action as a suspend callable that holds every piece of chat screen
 * state the follow-up reload needs. The repository receives the message id with the scope string
 * "everyone". Only on success are the delete dialog flag and the selected message cleared and
 * chatScreenReload run with the same state holders. On failure, the mapped API error text goes
 * into the shared error state, and the dialog and selection stay as they were.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.qualeno.messenger.crypto.E2eeRatchetStore
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.LocalSentTextCache
import com.qualeno.messenger.data.MessageOutbox
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.ConversationDto
import com.qualeno.messenger.data.api.MessageDto

import kotlinx.coroutines.CoroutineScope

/** Deletes the message for everyone, then closes the dialog and reloads the conversation. */
internal class DeleteMessageForEveryone(
    private val chat: ChatRepository,
    private val msgUuid: String,
    private val showDelete: MutableState<Boolean>,
    private val actionTarget: MutableState<MessageDto?>,
    private val scope: CoroutineScope,
    private val uuid: String,
    private val conversation: MutableState<ConversationDto?>,
    private val isGroup: Boolean,
    private val messageOutbox: MessageOutbox,
    private val myE2eePrivate: MutableState<String?>,
    private val myE2eePublic: MutableState<String?>,
    private val peerE2eePublic: MutableState<String?>,
    private val myUserId: Long?,
    private val sentTextCache: LocalSentTextCache,
    private val e2eeRatchet: E2eeRatchetStore,
    private val messages: MutableState<List<MessageDto>>,
    private val listState: LazyListState,
    private val hasMoreOlder: MutableState<Boolean>,
    private val loading: MutableState<Boolean>,
    private val selectedTopicUuid: MutableState<String?>,
    private val error: MutableState<String?>,
    private val softSyncHint: MutableState<String?>,
    private val online: State<Boolean>,
    private val actionBusy: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        // runCatching turns any exception from the repository call into a failure result, so
        // control always reaches the busy reset below.
        runCatching { chat.deleteMessage(msgUuid, "everyone") }.onSuccess {
            showDelete.value = false
            actionTarget.value = null
            // Runs after the dialog and target are cleared. The final false is passed to the
            // reload unchanged.
            chatScreenReload(
                scope, chat, uuid, conversation, isGroup, messageOutbox, myE2eePrivate, myE2eePublic,
                peerE2eePublic, myUserId, sentTextCache, e2eeRatchet, messages, listState, hasMoreOlder,
                loading, selectedTopicUuid, error, softSyncHint, online, false,
            )
        }.onFailure { error.value = ApiError.message(it) }
        // Sits outside both branches, so the busy flag is released after either outcome.
        actionBusy.value = false
    }
}
