/*
 * Sends an emoji reaction for one message and refreshes the chat screen when the call succeeds. A
 * successful call hides the reaction dialog through showReact, clears the chosen message and
 * reloads the conversation through chatScreenReload with the screen state passed in. A failed call
 * stores a readable message in reactError rather than in the screen-wide error. actionBusy is
 * reset once either branch has run.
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

internal suspend fun reactToMessage(
    repository: ChatRepository,
    msgUuid: String,
    emoji: String,
    showReact: MutableState<Boolean>,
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
    reactError: MutableState<String?>,
    actionBusy: MutableState<Boolean>,
) {
    // runCatching catches the exception from reactMessage, so a failed reaction leaves showReact
    // and actionTarget as they were and only fills reactError.
    runCatching { repository.reactMessage(msgUuid, emoji) }
        .onSuccess {
            showReact.value = false
            actionTarget.value = null
            // Unlike deleteMessage, there is no option to leave the screen here, so every
            // successful reaction is followed by this reload.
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
        .onFailure { e -> reactError.value = ApiError.message(e) }
    // Reached after both branches, so a failed reaction also clears actionBusy.
    actionBusy.value = false
}
