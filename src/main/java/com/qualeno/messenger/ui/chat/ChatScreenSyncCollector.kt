/*
 * Handles each app-wide sync event for one open conversation, refreshing its message list through
 * applyMessages in stages. A push event for a different conversation is ignored. A flushed outbox
 * clears the queued tip and bumps the tick, and then any non-empty repository cache is applied. If
 * the realtime socket reports connected, the event ends there. Offline, the on-screen list is
 * reapplied without "outbox_" entries. Online, the code reloads the latest page when no server
 * uuid exists, or else fetches a delta after the newest server uuid and appends it, then clears or
 * sets softSyncHintDelegate according to the outcome.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

import com.qualeno.messenger.crypto.E2eeRatchetStore
import com.qualeno.messenger.data.AppSyncCoordinator
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.ConnectivityObserver
import com.qualeno.messenger.data.LocalSentTextCache
import com.qualeno.messenger.data.MessageOutbox
import com.qualeno.messenger.data.api.MessageDto

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.FlowCollector

internal class ChatScreenSyncCollector(
    private val uuid: String,
    private val chat: ChatRepository,
    private val deps: ChatScreenDeps,
    private val connectivity: ConnectivityObserver?,
    private val launchedEffectScope: CoroutineScope,
    private val outboxQueuedTipDelegate: MutableState<String?>,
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
    private val hasMoreOlderDelegate: MutableState<Boolean>,
    private val softSyncHintDelegate: MutableState<String?>
) : FlowCollector<AppSyncCoordinator.SyncEvent> {

    override suspend fun emit(ev: AppSyncCoordinator.SyncEvent) {
        // Only a push that names another conversation is skipped; a push with a null
        // conversationUuid, or any other reason, still refreshes this chat.
        if (ev.reason == "push" && ev.conversationUuid != null && ev.conversationUuid != uuid) return
        // Any positive outboxFlushed, e.g. 2, clears the tip and bumps the tick exactly once; zero
        // leaves both unchanged.
        if (ev.outboxFlushed > 0) {
            outboxQueuedTipDelegate.value = null
            outboxTickDelegate.value += 1
        }
        val merged = chat.cachedMessages(uuid)
        // A missing or empty cache skips this step without clearing the list, and the network
        // paths below may still update it.
        if (!merged.isNullOrEmpty()) {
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
                    merged,
                    resetPagination = false
                )
        }
        // A null realtime or null connected flow counts as not live, so the fetch paths still run;
        // only a connected value of true ends the event after the cache step.
        val socketLive = deps.realtime?.connected?.value == true
        if (socketLive) return
        // A missing observer counts as online; only an explicit false from isOnlineNow takes the
        // offline branch.
        val netOk = connectivity?.isOnlineNow() != false
        if (!netOk) {
            val onlyLocal = messagesDelegate.value.filter { it.uuid?.startsWith("outbox_") != true }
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
                onlyLocal,
                resetPagination = false
            )
            return
        }
        // Scans from the end for the newest message whose trimmed uuid is non-blank and not an
        // outbox placeholder, e.g. [a, b, outbox_3] yields b; the untrimmed uuid is returned.
        val lastU = messagesDelegate.value.lastOrNull {
            val u = it.uuid?.trim().orEmpty()
            u.isNotBlank() && !u.startsWith("outbox_")
        }?.uuid
        // No server message to fetch a delta from: reload the latest page instead.
        if (lastU.isNullOrBlank()) {
            val again = try {
                // Both the 30-second timeout and any thrown error turn into null, so a failed
                // reload does not escape emit.
                withTimeoutOrNull(30_000L) {
                    ChatScreenPageFetch(
                        chat = chat,
                        uuid = uuid
                    ).invoke()
                }
            } catch (_: Throwable) {
                null
            }
            // Any result that is not null, even an empty list, is applied and clears the hint.
            if (again != null) {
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
                        again,
                        resetPagination = false
                    )
                    softSyncHintDelegate.value = null
            } else if (messagesDelegate.value.isNotEmpty()) {
                softSyncHintDelegate.value =
                    "Still updating in background — showing saved chat."
            }
            return
        }
        val delta = try {
            // The delta gets a shorter 15-second budget; lastU cannot be null here because the
            // blank branch above always returns.
            withTimeoutOrNull(15_000L) {
                fetchMessagesDelta(
                    chat = chat,
                    uuid = uuid,
                    tipUuid = lastU!!
                )
            }
        } catch (_: Throwable) {
            null
        }
        // An empty or failed delta leaves both the list and the hint untouched.
        if (delta != null && delta.isNotEmpty()) {
                val cur = messagesDelegate.value
                // The delta is appended after the current list, outbox entries included, e.g. [a,
                // b, outbox_3] + [c] gives [a, b, outbox_3, c]; nothing here removes duplicates or
                // sorts.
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
                    cur + delta,
                    resetPagination = false
                )
                softSyncHintDelegate.value = null
        }
    }
}
