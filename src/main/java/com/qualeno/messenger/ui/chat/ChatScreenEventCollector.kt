/*
 * Folds realtime events for one open chat screen into Compose state. Presence events update the
 * peer of a one-to-one conversation. Typing events toggle a typing flag that clears itself after a
 * delay. Message events merge new messages into the list, either from the message object in the
 * payload or, if that cannot be parsed, from a delta fetched after the newest server-confirmed
 * message. Both message paths hand the merged list to chatScreenApplyMessages, with a flag saying
 * whether the list sat at its end before the change, then mark the conversation read.
 */
package com.qualeno.messenger.ui.chat

import android.content.Context
import android.util.Log
import androidx.compose.foundation.lazy.LazyListState
import com.qualeno.messenger.crypto.E2eeRatchetStore
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.LocalSentTextCache
import com.qualeno.messenger.data.MessageOutbox
import com.qualeno.messenger.data.SpeedMetrics
import com.qualeno.messenger.data.api.ConversationDto
import com.qualeno.messenger.data.api.MessageDto
import com.qualeno.messenger.data.realtime.RealtimeEvent
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The delegates are MutableState holders read and written through the chatScreen* helpers.
 * launchedEffectScope runs the typing timeout, while scope is only passed on to
 * chatScreenApplyMessages.
 */
internal class ChatScreenEventCollector(
    private val isGroup: Boolean,
    private val isPublicRoom: Boolean,
    private val launchedEffectScope: CoroutineScope,
    private val myUserId: Long?,
    private val uuid: String,
    private val listState: LazyListState,
    private val chatContext: Context,
    private val conversationDelegate: androidx.compose.runtime.MutableState<ConversationDto?>,
    private val peerTypingDelegate: androidx.compose.runtime.MutableState<Boolean>,
    private val messagesDelegate: androidx.compose.runtime.MutableState<List<MessageDto>>,
    private val chatGson: Gson,
    private val messageOutbox: MessageOutbox,
    private val scope: CoroutineScope,
    private val myE2eePrivateDelegate: androidx.compose.runtime.MutableState<String?>,
    private val myE2eePublicDelegate: androidx.compose.runtime.MutableState<String?>,
    private val peerE2eePublicDelegate: androidx.compose.runtime.MutableState<String?>,
    private val sentTextCache: LocalSentTextCache,
    private val e2eeRatchet: E2eeRatchetStore,
    private val hasMoreOlderDelegate: androidx.compose.runtime.MutableState<Boolean>,
    private val chat: ChatRepository,
) : FlowCollector<RealtimeEvent> {
    /**
     * Holds the pending reset of the typing flag. Each typing event cancels it first, so only the
     * newest typing start's timer can clear the indicator.
     */
    private var typingClearJob: Job? = null

    /**
     * Handles presence, typing and message events for the conversation `uuid` only. The typing
     * timeout runs in its own coroutine, so later events are taken while it waits.
     */
    override suspend fun emit(value: RealtimeEvent) {
        val ev = value
        // The payload may be null, and field reads are wrapped in runCatching, so a missing or
        // wrongly typed field gives null instead of throwing.
        val d = ev.data
                if (ev.name.contains("presence", ignoreCase = true)) {
                    // Presence is dropped in groups and public rooms, and this happens before the
                    // conversation filter further down.
                    if (isGroup || isPublicRoom) return
                    val evUserId = runCatching { d?.takeIf { it.has("user_id") && !it["user_id"].isJsonNull }?.get("user_id")?.asLong }.getOrNull()
                    // Echoes of our own presence are skipped; if either id is unknown, the event
                    // goes on.
                    if (evUserId != null && myUserId != null && evUserId == myUserId) return
                    val lastSeen = runCatching { d?.takeIf { it.has("last_seen_at") && !it["last_seen_at"].isJsonNull }?.get("last_seen_at")?.asString }.getOrNull()
                    val online = runCatching { d?.takeIf { it.has("is_online") && !it["is_online"].isJsonNull }?.get("is_online")?.asBoolean }.getOrNull()
                    val evConv = runCatching { d?.takeIf { it.has("conversation_uuid") && !it["conversation_uuid"].isJsonNull }?.get("conversation_uuid")?.asString }.getOrNull()
                    val peer = chatScreenConversation(conversationDelegate)?.peer
                    val matchesByPeer = PresenceUi.matchesPresenceEvent(peer?.id, uuid, evUserId, evConv, isGroupOrRoom = false)
                    if (matchesByPeer) {
                        // lastSeenAt and isOnline are both overwritten, so a field absent from the
                        // payload becomes null on the peer.
                        setChatScreenConversation(
                            conversationDelegate,
                            chatScreenConversation(conversationDelegate)?.copy(
                                peer = peer?.copy(
                                    lastSeenAt = lastSeen,
                                    isOnline = online,
                                ),
                            ),
                        )
                    }
                    return
                }
                // The conversation id is read from the top level, else from the nested message
                // object. An event with neither is not filtered out and is treated as belonging to
                // this conversation.
                val evUuid = runCatching {
                    d?.get("conversation_uuid")?.asString
                        ?: d?.getAsJsonObject("message")?.get("conversation_uuid")?.asString
                }.getOrNull()
                if (evUuid != null && evUuid != uuid) return
                if (ev.name.contains("typing", ignoreCase = true)) {
                    val senderId = runCatching { d?.get("user_id")?.asLong ?: d?.get("sender_id")?.asLong }.getOrNull()
                    if (senderId != null && myUserId != null && senderId == myUserId) return
                    // A payload without either flag counts as typing. For example, {"user_id": 7}
                    // shows the indicator and starts the timer.
                    val isTyping = runCatching { d?.get("is_typing")?.asBoolean ?: d?.get("typing")?.asBoolean }.getOrNull() ?: true
                    setChatScreenPeerTyping(peerTypingDelegate, isTyping)
                    // The old timer is cancelled before any restart so it cannot clear a newer
                    // start. A stop event cancels it without launching a new one.
                    typingClearJob?.cancel()
                    if (isTyping) {
                        // Clear the indicator if no stop event arrives in time.
                        typingClearJob = launchedEffectScope.launch {
                            delay(4_000)
                            setChatScreenPeerTyping(peerTypingDelegate, false)
                        }
                    }
                    return
                }
                // After these three checks, only names containing "message" go on: receipt-only
                // names and null payloads return here.
                if (!ev.name.contains("message", ignoreCase = true) && !ev.name.contains("receipt", ignoreCase = true)) return
                if (d == null) return
                if (ev.name.contains("receipt", ignoreCase = true) && !ev.name.contains("message", ignoreCase = true)) return
                // Computed before the merge. With 20 messages and item 19 as the last visible one,
                // this is true, so the list follows the new message to the end.
                val visibleAtEnd = !listState.canScrollForward ||
                    listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index == chatScreenMessages(messagesDelegate).lastIndex
                if (ev.name.contains("message.sent", ignoreCase = true)) {
                    val msgDto = runCatching {
                        d.getAsJsonObject("message")?.let { chatGson.fromJson(it, MessageDto::class.java) }
                    }.getOrNull()
                    // Only a parsed message with a non-blank uuid takes the direct path; otherwise
                    // control falls through to the delta fetch.
                    if (msgDto != null && !msgDto.uuid.isNullOrBlank()) {
                        Log.i("MessengerChat", "CALLFIX C-T17 via=ws conv=$uuid msg=${msgDto.uuid}")
                        SpeedMetrics.markTextDelivery(chatContext, "ws")
                        // Removes any entry with the same uuid, or whose clientMsgId or uuid
                        // equals the incoming clientMsgId, then appends the server copy. For
                        // example, a local entry with clientMsgId c1 is replaced by an incoming
                        // message carrying c1.
                        val merged = chatScreenMessages(messagesDelegate)
                            .filterNot { existing ->
                                (existing.uuid != null && existing.uuid == msgDto.uuid) ||
                                    (msgDto.clientMsgId != null && (existing.clientMsgId == msgDto.clientMsgId || existing.uuid == msgDto.clientMsgId))
                            }
                            .plus(msgDto)
                        chatScreenApplyMessages(
                            isGroup = isGroup,
                            messageOutbox = messageOutbox,
                            uuid = uuid,
                            scope = scope,
                            myE2eePrivateDelegate = myE2eePrivateDelegate,
                            myE2eePublicDelegate = myE2eePublicDelegate,
                            peerE2eePublicDelegate = peerE2eePublicDelegate,
                            myUserId = myUserId,
                            sentTextCache = sentTextCache,
                            e2eeRatchet = e2eeRatchet,
                            messages = messagesDelegate,
                            listState = listState,
                            hasMoreOlder = hasMoreOlderDelegate,
                            next = merged,
                            scrollToEnd = visibleAtEnd,
                        )
                        // Cached as the HTTP delta's messages are: the outbox collector reloads from the cache.
                        runCatching { chat.saveMessagesCache(uuid, listOf(msgDto)) }
                        // Failures to mark the conversation read are ignored, like the cache write
                        // above.
                        runCatching { chat.markRead(uuid) }
                        return
                    }
                    // A payload that does not parse is logged and timed under a separate label
                    // before the delta fetch below.
                    Log.i("MessengerChat", "CALLFIX C-T17 via=ws_http conv=$uuid (payload parse miss)")
                    SpeedMetrics.markTextDelivery(chatContext, "ws_http")
                }
                // Newest message already confirmed by the server; outbox placeholders are skipped.
                val lastUuid = chatScreenMessages(messagesDelegate).asReversed().firstOrNull { m ->
                    val trimmed = m.uuid?.trim().orEmpty()
                    // If no entry is server-confirmed, the handler returns without fetching
                    // anything.
                    trimmed.isNotBlank() && !trimmed.startsWith("outbox_")
                }?.uuid ?: return
                // Names that contain "message" but not "message.sent" stop here and change no
                // state.
                if (!ev.name.contains("message.sent", ignoreCase = true)) return
                // The fetch is bounded at 15 seconds. On timeout it yields null and the event is
                // dropped without touching the list.
                val deltaMessages = withTimeoutOrNull(15_000) {
                    deltaMessages(chat, uuid, lastUuid)
                } ?: return
                if (deltaMessages.isEmpty()) return
                // The delta is appended without the deduplication used on the payload path.
                val merged = chatScreenMessages(messagesDelegate) + deltaMessages
                chatScreenApplyMessages(
                    isGroup = isGroup,
                    messageOutbox = messageOutbox,
                    uuid = uuid,
                    scope = scope,
                    myE2eePrivateDelegate = myE2eePrivateDelegate,
                    myE2eePublicDelegate = myE2eePublicDelegate,
                    peerE2eePublicDelegate = peerE2eePublicDelegate,
                    myUserId = myUserId,
                    sentTextCache = sentTextCache,
                    e2eeRatchet = e2eeRatchet,
                    messages = messagesDelegate,
                    listState = listState,
                    hasMoreOlder = hasMoreOlderDelegate,
                    next = merged,
                    scrollToEnd = visibleAtEnd,
                )
                // The conversation is marked read only after a non-empty delta has been applied.
                runCatching { chat.markRead(uuid) }
    }
}
