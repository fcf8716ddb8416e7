/*
 * Prepares this device for end-to-end encrypted chat in three steps: it makes sure a local key
 * pair exists and publishes it, it caches the identity keys of direct-chat peers, and it flushes
 * the message outbox when the outbox has work. warm runs these steps in that order. Errors from
 * publishing, prefetching or flushing become false or 0 instead of being thrown. Each call builds
 * its own E2eeKeyStore from the context.
 */
package com.qualeno.messenger.crypto

import android.content.Context
import android.util.Log
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.MessageOutbox
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * Tự publish key + prefetch key peer + flush outbox.
 */
object E2eeKeyAutoSync {
    private const val TAG = "E2eeKeyAutoSync"
    private const val MAX_INBOX_PEERS = 40
    private const val PREFETCH_PARALLEL = 4

    data class WarmResult(
        val published: Boolean,
        val peersCached: Int,
        val outboxFlushed: Int,
    )

    /**
     * The key pair is ensured before publishing so there is a key to send, and an exception from
     * either step returns false.
     */
    suspend fun publishOwn(context: Context, chat: ChatRepository): Boolean {
        val store = E2eeKeyStore(context)
        return runCatching {
            store.ensureKeyPair()
            chat.publishE2eeKeys(store)
            true
        }.getOrElse { e ->
            Log.w(TAG, "publishOwn failed: ${e.message}")
            false
        }
    }

    suspend fun prefetchInboxPeers(
        context: Context,
        chat: ChatRepository,
        limit: Int = MAX_INBOX_PEERS,
    ): Int {
        val store = E2eeKeyStore(context)
        // Public rooms, groups and channels are dropped first, so a group that has a peer id is
        // still excluded. Non-positive ids and duplicates are removed, and at least one peer is
        // taken even when the limit is 0 or negative.
        val peerIds = chat.cachedConversations(false).orEmpty()
            .asSequence()
            .filter { conv ->
                val type = conv.type?.lowercase().orEmpty()
                if (conv.isPublicRoom == true) return@filter false
                if (type == "group" || type == "channel") return@filter false
                type == "direct" || type.isBlank() || conv.peer?.id != null
            }
            .mapNotNull { it.peer?.id }
            .filter { it > 0L }
            .distinct()
            .take(limit.coerceAtLeast(1))
            .toList()
        if (peerIds.isEmpty()) return 0
        var cached = 0
        coroutineScope {
            // At most four key lookups run at once. A lookup that fails or returns a blank
            // identity counts as 0.
            val gate = Semaphore(PREFETCH_PARALLEL)
            peerIds.map { pid ->
                async {
                    gate.withPermit {
                        val identity = runCatching { chat.peerKeys(pid).identityKey }.getOrNull()
                        if (!identity.isNullOrBlank()) {
                            store.cachePeerIdentity(pid, identity)
                            1
                        } else {
                            0
                        }
                    }
                }
            }.awaitAll().forEach { cached += it }
        }
        Log.i(TAG, "prefetchInboxPeers peers=${peerIds.size} cached=$cached")
        return cached
    }

    suspend fun warm(
        context: Context,
        chat: ChatRepository,
        outbox: MessageOutbox? = null,
        prefetchPeers: Boolean = true,
    ): WarmResult {
        val published = publishOwn(context, chat)
        val peers = if (prefetchPeers) {
            runCatching { prefetchInboxPeers(context, chat) }.getOrDefault(0)
        } else {
            0
        }
        // A flush runs only when the outbox is waiting for keys or has pending messages.
        val flushed = if (outbox != null && (outbox.waitingForKeys() || outbox.pendingCount() > 0)) {
            runCatching { outbox.flush(chat) }.getOrDefault(0)
        } else {
            0
        }
        if (published || peers > 0 || flushed > 0) {
            Log.i(TAG, "warm published=$published peers=$peers flushed=$flushed")
        }
        return WarmResult(published, peers, flushed)
    }
}
