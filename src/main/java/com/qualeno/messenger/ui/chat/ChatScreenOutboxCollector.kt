/*
 * Re-renders one conversation's message list each time the outbox signals a change. Every emitted
 * Unit first increments outboxTickDelegate, then reads the repository's cached messages for uuid.
 * A non-empty cache is passed to applyMessages. Otherwise the list already on screen is passed,
 * minus entries whose uuid starts with "outbox_". Both paths use resetPagination = false, and the
 * Compose state, crypto and cache objects are only forwarded to applyMessages.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

import com.qualeno.messenger.crypto.E2eeRatchetStore
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.LocalSentTextCache
import com.qualeno.messenger.data.MessageOutbox
import com.qualeno.messenger.data.api.MessageDto

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class ChatScreenOutboxCollector(
    private val chat: ChatRepository,
    private val uuid: String,
    private val outboxTickDelegate: MutableState<Int>,
    private val isGroup: Boolean,
    private val messageOutbox: MessageOutbox,
    private val scope: CoroutineScope,
    private val myE2eePrivateDelegate: MutableState<String?>,
    private val myE2eePublicDelegate: MutableState<String?>,
    private val peerE2eePublicDelegate: MutableState<String?>,
    private val myUserId: Long?,
    private val sentTextCache: LocalSentTextCache,
    private val e2eeRatchet: E2eeRatchetStore,
    private val messagesDelegate: MutableState<List<MessageDto>>,
    private val listState: LazyListState,
    private val hasMoreOlderDelegate: MutableState<Boolean>
) : FlowCollector<Unit> {

    override suspend fun emit(value: Unit) {
        // The tick is bumped before any list work, so it changes on every emit, even when the list
        // handed on below is the same as before.
        outboxTickDelegate.value += 1
        val cached = chat.cachedMessages(uuid)
        if (!cached.isNullOrEmpty()) {
            applyMessages(
                isGroup,
                messageOutbox,
                uuid,
                scope,
                myE2eePrivateDelegate,
                myE2eePublicDelegate,
                peerE2eePublicDelegate,
                myUserId,
                sentTextCache,
                e2eeRatchet,
                messagesDelegate,
                listState,
                hasMoreOlderDelegate,
                cached,
                resetPagination = false
            )
        } else {
            // A null uuid makes the safe call yield null, which is not true, so messages without a
            // uuid are kept; only uuids beginning with "outbox_" are dropped, e.g. [srv1,
            // outbox_7, null] becomes [srv1, null].
            val servOnly = messagesDelegate.value.filter { it.uuid?.startsWith("outbox_") != true }
            applyMessages(
                isGroup,
                messageOutbox,
                uuid,
                scope,
                myE2eePrivateDelegate,
                myE2eePublicDelegate,
                peerE2eePublicDelegate,
                myUserId,
                sentTextCache,
                e2eeRatchet,
                messagesDelegate,
                listState,
                hasMoreOlderDelegate,
                servOnly,
                resetPagination = false
            )
        }
    }
}
