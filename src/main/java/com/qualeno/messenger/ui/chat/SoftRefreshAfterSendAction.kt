/*
 * Captures a chat screen's state holders and services once, then replays them into
 * chatScreenSoftRefreshAfterSend each time it is invoked. The fields hold MutableState and State
 * objects rather than their values, so every call sees what the draft, reply, editing target,
 * message list and online flag contain at that moment. Only uuid, isGroup and myUserId are plain
 * values fixed at construction.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.qualeno.messenger.crypto.E2eeRatchetStore
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.LocalSentTextCache
import com.qualeno.messenger.data.api.MessageDto

/**
 * Bundles everything chatScreenSoftRefreshAfterSend needs into one no-argument callback, so a send
 * completion handler can trigger the refresh without seeing chat, outbox or E2EE state.
 */
internal class SoftRefreshAfterSendAction(
    private val draftStore: com.qualeno.messenger.data.DraftStore,
    private val uuid: String,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val replyTo: MutableState<MessageDto?>,
    private val editingMessage: MutableState<MessageDto?>,
    private val draft: MutableState<String>,
    private val outboxQueuedTip: MutableState<String?>,
    private val outboxTick: MutableState<Int>,
    private val chat: ChatRepository,
    private val messageOutbox: com.qualeno.messenger.data.MessageOutbox,
    private val isGroup: Boolean,
    private val myE2eePrivate: MutableState<String?>,
    private val myE2eePublic: MutableState<String?>,
    private val peerE2eePublic: MutableState<String?>,
    private val myUserId: Long?,
    private val sentTextCache: LocalSentTextCache,
    private val e2eeRatchet: E2eeRatchetStore,
    private val messages: MutableState<List<MessageDto>>,
    private val listState: LazyListState,
    private val hasMoreOlder: MutableState<Boolean>,
    private val online: State<Boolean>,
) : () -> Unit {
    /**
     * Each call passes the fields to chatScreenSoftRefreshAfterSend positionally, with only the
     * last two arguments named, so the argument order here must track that function's parameter
     * order.
     */
    override fun invoke() {
        // This entry point always passes persistDraft and allowE2eeDeferred as true. A caller
        // needing other values must call chatScreenSoftRefreshAfterSend directly.
        chatScreenSoftRefreshAfterSend(
            draftStore,
            uuid,
            scope,
            replyTo,
            editingMessage,
            draft,
            outboxQueuedTip,
            outboxTick,
            chat,
            messageOutbox,
            isGroup,
            myE2eePrivate,
            myE2eePublic,
            peerE2eePublic,
            myUserId,
            sentTextCache,
            e2eeRatchet,
            messages,
            listState,
            hasMoreOlder,
            online,
            persistDraft = true,
            allowE2eeDeferred = true,
        )
    }
}
