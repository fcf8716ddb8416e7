/*
 * Reloads one conversation by fetching its metadata and its latest messages at the same time, each
 * under the same network timeout, then writes the outcome into Compose state. The messages result
 * goes to applyMessages along with the encryption, outbox and scroll state it needs. Whether a
 * failure becomes a blocking error or only a soft hint depends on whether messages are already
 * shown, so saved content stays visible when the network is slow or offline.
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
import kotlinx.coroutines.async
import kotlinx.coroutines.withTimeout

/** Conversation metadata + messages in parallel; conv failure must not block the thread. */
internal class ReloadChatJob(
    private val netTimeoutMs: Long,
    private val chat: ChatRepository,
    private val uuid: String,
    private val selectedTopicUuidState: MutableState<String?>,
    private val conversationState: MutableState<ConversationDto?>,
    private val messagesState: MutableState<List<MessageDto>>,
    private val errorState: MutableState<String?>,
    private val softSyncHintState: MutableState<String?>,
    private val scrollBottom: Boolean,
    private val isGroup: Boolean,
    private val messageOutbox: MessageOutbox,
    private val scope: CoroutineScope,
    private val myE2eePrivateState: MutableState<String?>,
    private val myE2eePublicState: MutableState<String?>,
    private val peerE2eePublicState: MutableState<String?>,
    private val myUserId: Long?,
    private val sentTextCache: LocalSentTextCache,
    private val e2eeRatchet: E2eeRatchetStore,
    private val listState: LazyListState,
    private val hasMoreOlderState: MutableState<Boolean>,
    private val hadCache: Boolean,
    private val onlineState: State<Boolean>,
) {
    /**
     * Returns the messages Result unchanged, since onSuccess and onFailure pass it through, so the
     * caller can also react to it.
     */
    suspend operator fun invoke(jobScope: CoroutineScope): Result<List<MessageDto>> {
        // Both requests start before either is awaited, so they run in parallel in jobScope;
        // runCatching turns a timeout or any other throw into a failed Result instead of
        // cancelling the job.
        val convDef = jobScope.async {
            runCatching {
                withTimeout(netTimeoutMs) {
                    chat.conversation(uuid)
                }
            }
        }
        val msgsDef = jobScope.async {
            runCatching {
                withTimeout(netTimeoutMs) {
                    // Asks for 30 messages, using the topic selection as it stands when this
                    // request starts.
                    chat.messages(uuid, 30, selectedTopicUuidState.value)
                }
            }
        }
        // A metadata failure raises a blocking error only when no messages are on screen; with
        // messages present it stays quiet.
        convDef.await()
            .onSuccess { conv ->
                conversationState.value = conv
            }
            .onFailure { e ->
                if (messagesState.value.isEmpty()) {
                    errorState.value = when (e) {
                        is kotlinx.coroutines.TimeoutCancellationException ->
                            "Chat info is taking too long — check network."
                        else -> ApiError.message(e)
                    }
                } else {
                    // Only a timeout produces a soft hint here; other metadata errors are dropped
                    // while messages are shown.
                    if (e is kotlinx.coroutines.TimeoutCancellationException) {
                        softSyncHintState.value =
                            "Chat info slow — showing saved chat."
                    }
                }
            }
        return msgsDef.await().onSuccess { list ->
            applyMessages(
                isGroup = isGroup,
                messageOutbox = messageOutbox,
                scope = scope,
                uuid = uuid,
                myE2eePrivateState = myE2eePrivateState,
                myE2eePublicState = myE2eePublicState,
                peerE2eePublicState = peerE2eePublicState,
                myUserId = myUserId,
                sentTextCache = sentTextCache,
                e2eeRatchet = e2eeRatchet,
                messagesState = messagesState,
                listState = listState,
                hasMoreOlderState = hasMoreOlderState,
                list = list,
                scrollBottom = scrollBottom,
            )
            // A successful load clears any leftover slow or offline hint.
            softSyncHintState.value = null
            val e = errorState.value
            // Since && binds tighter than ||, the error is cleared unless it mentions Chat info or
            // timed out while the list is still empty. For example, a metadata timeout that still
            // has zero messages after applyMessages keeps its message.
            if ((e == null || !e.contains("Chat info", ignoreCase = true)) &&
                (e == null || !e.contains("timed out", ignoreCase = true)) ||
                messagesState.value.isNotEmpty()
            ) {
                errorState.value = null
            }
        }.onFailure { e ->
            val isTimeout =
                e is kotlinx.coroutines.TimeoutCancellationException
            // The timeout wording depends on whether there is anything to show; non-timeout
            // failures use ApiError's text.
            val timeoutMsg = when {
                isTimeout && messagesState.value.isEmpty() ->
                    "Messages timed out — tap Retry below."
                isTimeout ->
                    "Updating is slow — showing saved chat. Tap Retry if needed."
                else -> ApiError.message(e)
            }
            if (messagesState.value.isEmpty()) {
                // Merges with any metadata error already set and drops exact duplicates, so both
                // problems appear on separate lines, such as the Chat info timeout text followed
                // by the Messages timed out text.
                errorState.value =
                    listOfNotNull(errorState.value, timeoutMsg).distinct().joinToString("\n")
                softSyncHintState.value = null
            } else {
                // Offline: show offline hint and keep cached content.
                if (!onlineState.value) {
                    softSyncHintState.value = "You're offline — showing saved messages."
                    errorState.value = null
                } else if (!hadCache && messagesState.value.isEmpty()) {
                    // Nothing was cached: report the failure as an error.
                    if (errorState.value == null) {
                        errorState.value = timeoutMsg
                    }
                } else {
                    // With messages shown, the failure becomes a hint, and an earlier timed out
                    // error is cleared so it doesn't cover the saved chat.
                    softSyncHintState.value = timeoutMsg
                    val prev = errorState.value
                    if (prev != null && prev.contains("timed out", ignoreCase = true)) {
                        errorState.value = null
                    }
                }
            }
        }
    }
}
