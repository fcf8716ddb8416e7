/*
 * Handles a push data-wake in order: kicks the realtime socket, publishes own keys, refreshes the
 * inbox, prefetches peer keys and refetches the open conversation when needed. It then flushes the
 * outbox and emits one sync event with the results. Each step is isolated, so one failure doesn't
 * stop the rest.
 */
package com.qualeno.messenger.data

import android.util.Log
import com.qualeno.messenger.OpenChatTracker
import com.qualeno.messenger.crypto.E2eeKeyAutoSync

/**
 * FCM data-wake: WS kick, ключи, инбокс, открытая беседа (если WS не жив или чат не открыт),
 * затем flush outbox.
 */
suspend fun AppSyncCoordinator.hydrateFromPush(openConversation: String?) {
    Log.i("AppSync", "WF-T21 data-wake hydrate open=$openConversation")
    runCatching { realtime.kick(reason = "push") }
    runCatching { E2eeKeyAutoSync.publishOwn(context, chat) }
    val inboxOk = refreshInboxPreferSync()
    runCatching { E2eeKeyAutoSync.prefetchInboxPeers(context, chat, limit = 12) }
    // Refetches only when a conversation is given and either the socket is disconnected or that
    // chat isn't open. A live socket with the chat open skips the refetch.
    if (openConversation != null && !(realtime.connected.value && OpenChatTracker.isOpen(openConversation))) {
        runCatching { chat.conversation(openConversation) }
        runCatching { chat.messages(openConversation) }
    } else if (openConversation != null) {
        Log.i("AppSync", "WF-T21 skip full messages — WS live + chat open")
    }
    // A missing outbox and a failed flush both report 0 flushed.
    val flushed = runCatching { outbox?.flush(chat) ?: 0 }.getOrElse { 0 }
    _syncTicks.tryEmit(
        AppSyncCoordinator.SyncEvent(
            reason = "push",
            inboxOk = inboxOk,
            fromWakePush = true,
            conversationUuid = openConversation,
            outboxFlushed = flushed,
        ),
    )
    Log.i("AppSync", "WF-T21 data-wake hydrate done flushed=$flushed")
}
