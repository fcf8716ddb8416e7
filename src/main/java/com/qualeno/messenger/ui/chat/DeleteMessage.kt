/*
 * Deletes one message through the repository, then updates the chat screen state to match. On
 * success it closes the delete dialog and clears the chosen message. It then either leaves the
 * screen or reloads the conversation with chatScreenReload, passing along the screen state it was
 * given. On failure it puts a readable message into error, and actionBusy is cleared at the end in
 * both cases.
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

/**
 * Most parameters are only forwarded to chatScreenReload; the ones this function reads or writes
 * itself are repository, msgUuid, leaveAfter, actions, showDelete, actionTarget, error and
 * actionBusy.
 */
internal suspend fun deleteMessage(
    repository: ChatRepository,
    msgUuid: String,
    leaveAfter: Boolean,
    actions: ChatScreenActions,
    showDelete: MutableState<Boolean>,
    actionTarget: MutableState<MessageDto?>,
    scope: CoroutineScope,
    uuid: String,
    conversation: MutableState<ConversationDto?>,
    isGroup: Boolean,
    messageOutbox: MessageOutbox,
    myE2eePrivate: MutableState<String?>,
    myE2eePublic: MutableState<String?>,
    peerE2eePublic: MutableState<String?>,
    myUserId: Long?,
    sentTextCache: LocalSentTextCache,
    e2eeRatchet: E2eeRatchetStore,
    messages: MutableState<List<MessageDto>>,
    listState: LazyListState,
    hasMoreOlder: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    selectedTopicUuid: MutableState<String?>,
    error: MutableState<String?>,
    softSyncHint: MutableState<String?>,
    online: State<Boolean>,
    actionBusy: MutableState<Boolean>,
) {
    // runCatching turns any exception from the delete call into the failure branch, so the busy
    // flag below is still reset when the request fails.
    runCatching { repository.deleteMessage(msgUuid, "me") }
        .onSuccess {
            showDelete.value = false
            actionTarget.value = null
            // When leaveAfter is true, actions.onBack() takes the place of the reload, so the
            // conversation is not fetched again.
            if (leaveAfter) {
                actions.onBack()
            } else {
                chatScreenReload(scope,
                    repository,
                    uuid,
                    conversation,
                    isGroup,
                    messageOutbox,
                    myE2eePrivate,
                    myE2eePublic,
                    peerE2eePublic,
                    myUserId,
                    sentTextCache,
                    e2eeRatchet,
                    messages,
                    listState,
                    hasMoreOlder,
                    loading,
                    selectedTopicUuid,
                    error,
                    softSyncHint,
                    online,
                    false,
                )
            }
        }
        .onFailure { e -> error.value = ApiError.message(e) }
    // Reached after both the success and the failure branch, so a failed delete also clears
    // actionBusy.
    actionBusy.value = false
}
