package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.MessageDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun hasMoreOlder(hasMoreOlderState: MutableState<Boolean>): Boolean = hasMoreOlderState.value

internal fun loadingOlder(loadingOlderState: MutableState<Boolean>): Boolean = loadingOlderState.value

/**
 * Loads the page before the oldest shown message and puts it in front of the list (oldest first,
 * no duplicates). Online it asks the server (the selected topic, if any); offline it reads the
 * local store. A page shorter than 30 means nothing older remains. The same oldest id is never
 * asked twice in a row; a failure shows in [softSyncHintState].
 */
internal fun loadOlderMessages(
    scope: CoroutineScope,
    loadingOlderState: MutableState<Boolean>,
    hasMoreOlderState: MutableState<Boolean>,
    messagesState: MutableState<List<MessageDto>>,
    lastOlderBeforeIdState: MutableState<Long?>,
    selectedTopicUuidState: MutableState<String?>,
    chat: ChatRepository,
    uuid: String,
    onlineState: State<Boolean>,
    softSyncHintState: MutableState<String?>,
) {
    val oldest = messagesState.value.firstOrNull { it.id != null } ?: return
    val beforeId = oldest.id ?: return
    if (lastOlderBeforeIdState.value == beforeId) return
    lastOlderBeforeIdState.value = beforeId
    loadingOlderState.value = true
    scope.launch {
        runCatching {
            if (onlineState.value) {
                chat.olderMessages(uuid, beforeId, 30, selectedTopicUuidState.value)
            } else {
                chat.olderMessagesFromRoom(uuid, oldest.createdAt.orEmpty(), 30)
            }
        }.onSuccess { page ->
            messagesState.value = (page + messagesState.value)
                .distinctBy { MessageStableKey(it) }
                .sortedWith(compareBy<MessageDto>({ it.createdAt.orEmpty() }, { it.id ?: Long.MAX_VALUE }))
            hasMoreOlderState.value = page.size >= 30
        }.onFailure {
            // The same page may be asked again after a failure.
            lastOlderBeforeIdState.value = null
            softSyncHintState.value = "Couldn't load older messages: " + ApiError.message(it)
        }
        loadingOlderState.value = false
    }
}
