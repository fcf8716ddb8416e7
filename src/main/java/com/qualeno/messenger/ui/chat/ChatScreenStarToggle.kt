/*
 * Toggles a message's star through FeaturesRepository, then on success clears the selected message
 * and reloads the chat with scrollBottom set to false, or on failure shows the API error text.
 * Nearly all parameters exist only to be forwarded to chatScreenReload, and actionBusy is reset to
 * false once either path has run.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.qualeno.messenger.crypto.E2eeRatchetStore
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.LocalSentTextCache
import com.qualeno.messenger.data.MessageOutbox
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.ConversationDto
import com.qualeno.messenger.data.api.MessageDto
import kotlinx.coroutines.CoroutineScope

internal suspend fun toggleStar(
    target: MessageDto,
    features: FeaturesRepository,
    msgUuid: String,
    actionTarget: MutableState<MessageDto?>,
    scope: CoroutineScope,
    chat: ChatRepository,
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
    runCatching {
        // A null isStarred counts as not starred, so the call stars the message; only an explicit
        // true unstars it.
        if (target.isStarred == true) features.unstar(msgUuid) else features.star(msgUuid)
    }.onSuccess {
        // actionTarget is cleared only on success; after a failure the same message stays selected
        // while the error is shown.
        actionTarget.value = null
        // The new star state reaches the list only through this reload, since messages is not
        // edited locally here.
        chatScreenReload(
            scope,
            chat,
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
            scrollBottom = false,
        )
    }.onFailure { e ->
        error.value = ApiError.message(e)
    }.also {
        // Runs after onSuccess or onFailure, whichever applied, so the busy flag drops on both
        // paths.
        actionBusy.value = false
    }
}
