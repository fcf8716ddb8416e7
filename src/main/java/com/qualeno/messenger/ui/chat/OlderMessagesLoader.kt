/*
 * Reacts to scroll updates given as pairs and starts loading older messages when the list is idle
 * near its top. The shared loading and has-more states stop a second load from starting while one
 * is running or once no older history remains.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.MessageDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class OlderMessagesLoader(
    private val hasMoreOlderState: MutableState<Boolean>,
    private val loadingOlderState: MutableState<Boolean>,
    private val messagesState: MutableState<List<MessageDto>>,
    private val scope: CoroutineScope,
    private val lastOlderBeforeIdState: MutableState<Long?>,
    private val selectedTopicUuidState: MutableState<String?>,
    private val chat: ChatRepository,
    private val uuid: String,
    private val onlineState: State<Boolean>,
    private val softSyncHintState: MutableState<String?>,
) : FlowCollector<Pair<Int, Boolean>> {
    override suspend fun emit(value: Pair<Int, Boolean>) {
        // The pair is read as (first visible item index, scroll in progress).
        val (first, scrolling) = value
        // Load older messages once the list rests near the top.
        if (
            !scrolling &&
            first <= 2 &&
            hasMoreOlder(hasMoreOlderState) &&
            !loadingOlder(loadingOlderState) &&
            messages(messagesState).isNotEmpty()
        ) {
            // Index 2 or less counts as near the top, so first = 2 starts a load and first = 3
            // does not.
            loadOlderMessages(
                scope,
                loadingOlderState,
                hasMoreOlderState,
                messagesState,
                lastOlderBeforeIdState,
                selectedTopicUuidState,
                chat,
                uuid,
                onlineState,
                softSyncHintState,
            )
        }
    }
}
