/*
 * Keeps retrying delivery of this conversation's queued outbox messages, as a suspend function
 * meant to run in a coroutine while the chat screen is open. Each pass republishes own keys,
 * fetches the peer's identity key and flushes the outbox, writing results into the shared Compose
 * states. The function then calls chatScreenSoftRefreshAfterSend once, either inside the loop just
 * before returning early or after the loop when all passes are used up. Failures in publishing,
 * key fetching and flushing are swallowed, so a pass continues past them.
 */
package com.qualeno.messenger.ui.chat

import android.content.Context
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.qualeno.messenger.crypto.E2eeKeyAutoSync
import com.qualeno.messenger.crypto.E2eeKeyStore
import com.qualeno.messenger.crypto.E2eeRatchetStore
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.DraftStore
import com.qualeno.messenger.data.LocalSentTextCache
import com.qualeno.messenger.data.MessageOutbox
import com.qualeno.messenger.data.api.MessageDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Retries flushing the outbox while it is waiting for peer keys, for up to eight attempts.
 *
 * Each attempt republishes own keys, refreshes the peer identity, flushes the outbox and bumps
 * [outboxTick]; the conversation is then refreshed via [chatScreenSoftRefreshAfterSend].
 */
internal suspend fun chatScreenSyncAndRefresh(
    peerId: Long?,
    e2eeKeyStore: E2eeKeyStore,
    messageOutbox: MessageOutbox?,
    uuid: String,
    chatContext: Context,
    chat: ChatRepository,
    peerE2eePublic: MutableState<String?>,
    outboxTick: MutableState<Int>,
    draftStore: DraftStore,
    scope: CoroutineScope,
    replyTo: MutableState<MessageDto?>,
    editingMessage: MutableState<MessageDto?>,
    draft: MutableState<String>,
    outboxQueuedTip: MutableState<String?>,
    isGroup: Boolean,
    myE2eePrivate: MutableState<String?>,
    myE2eePublic: MutableState<String?>,
    myUserId: Long?,
    sentTextCache: LocalSentTextCache,
    e2eeRatchet: E2eeRatchetStore,
    messages: MutableState<List<MessageDto>>,
    listState: LazyListState,
    hasMoreOlder: MutableState<Boolean>,
    online: State<Boolean>,
) {
    // Eight attempts, indexed 0 to 7.
    repeat(8) { attempt ->
        // Re-publish own device keys before each attempt.
        runCatching { E2eeKeyAutoSync.publishOwn(chatContext, chat) }

        // Cache the peer's current identity key.
        if (peerId != null && peerId > 0L) {
            // A failed fetch and a blank key both end up as null here.
            val pk = runCatching { chat.peerKeys(peerId).identityKey }
                .getOrNull()
                ?.takeIf { it.isNotBlank() }
            if (!pk.isNullOrBlank()) {
                // Only a non-blank key replaces the cached identity and peerE2eePublic, so a
                // failed fetch keeps the previous value.
                e2eeKeyStore.cachePeerIdentity(peerId, pk)
                peerE2eePublic.value = pk
            }
        }
        // A flush that throws, or a missing outbox, counts as zero messages sent.
        val sent = runCatching { messageOutbox?.flush(chat) ?: 0 }.getOrDefault(0)
        // Bumped on every attempt, even when nothing was sent.
        outboxTick.value += 1

        // Stops early when anything was sent, when there is no outbox, or when the outbox is no
        // longer waiting for keys for this uuid. With a null outbox, this is true on the first
        // attempt.
        if (sent > 0 || messageOutbox == null || !messageOutbox.waitingForKeys(uuid)) {
            // Refreshes without clearing the reply or edit state.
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
                loadOlderIconOnly = true,
                clearReplyAndEdit = false,
                null,
            )
            return
        }
        // Attempts 0 to 2 wait 800 ms and attempts 3 to 7 wait 1500 ms, including the last one, so
        // eight unsuccessful attempts wait 3×800 + 5×1500 = 9900 ms in total.
        delay(if (attempt < 3) 800L else 1_500L)
    }
    // Reached only when every attempt left the outbox waiting for keys, so the screen is still
    // refreshed.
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
        loadOlderIconOnly = true,
        clearReplyAndEdit = false,
    )
}
