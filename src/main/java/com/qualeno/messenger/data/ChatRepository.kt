package com.qualeno.messenger.data

import android.util.Log
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.ConversationDto
import com.qualeno.messenger.data.api.MessageDto
import com.qualeno.messenger.data.api.MessengerApi
import com.qualeno.messenger.data.local.MessengerLocalStore
import com.qualeno.messenger.data.local.room.MessengerRoomStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ChatRepository(
    private val api: MessengerApi,
    private val diskCache: MessengerDiskCache? = null,
    private val localStore: MessengerLocalStore? = null,
) {
    private val syncApply: SyncApplyEngine? = localStore?.let { SyncApplyEngine(it) }

    private val roomStore: MessengerRoomStore? = localStore as? MessengerRoomStore

    private val chunkUploader = ChunkedMediaUploader(api)

    suspend fun conversations(archived: Boolean = false): List<ConversationDto> {
        return try {
            // takeIf sends null rather than false, so the archived filter is only passed when
            // true.
            val response = api.conversations(archived = archived.takeIf { it })
            val list = response.conversations
            localStore?.upsertConversations(list)
            diskCache?.saveConversations(archived, list)
            list
        } catch (t: Throwable) {
            val msg = ApiError.message(t)
            // Only route-not-supported errors fall back to cached data. Every other failure is
            // rethrown to the caller.
            val routeNoise = msg.contains("method is not supported", ignoreCase = true) ||
                (msg.contains("GET method", ignoreCase = true) &&
                    msg.contains("conversations", ignoreCase = true))
            if (routeNoise) {
                Log.w(TAG, "conversations() route noise — using cache: $msg")
                // Here the disk cache is tried before the local store, the reverse of
                // cachedConversations. An empty list is returned when neither has data.
                diskCache?.loadConversations(archived)
                    ?: localStore?.loadConversations(archived)
                    ?: emptyList()
            } else {
                throw t
            }
        }
    }

    suspend fun cachedConversations(archived: Boolean = false): List<ConversationDto>? =
        withContext(Dispatchers.IO) {
            localStore?.runCatching {
                // Errors from the local store are swallowed. An empty result counts as missing, so
                // the disk cache is tried.
                loadConversations(archived)?.takeIf { it.isNotEmpty() }
            }?.getOrNull() ?: diskCache?.loadConversations(archived)
        }

    suspend fun cachedMessages(conversationUuid: String): List<MessageDto>? =
        withContext(Dispatchers.IO) {
            localStore?.runCatching {
                loadMessages(conversationUuid)?.takeIf { it.isNotEmpty() }
            }?.getOrNull() ?: diskCache?.loadMessages(conversationUuid)
        }

    /** Rychlá metadata z cache — bez síťového fetchu. */
    suspend fun cachedConversation(conversationUuid: String): ConversationDto? {
        if (conversationUuid.isBlank()) return null
        return withContext(Dispatchers.IO) {
            localStore?.runCatching {
                // Non-archived conversations are searched first, then archived ones.
                loadConversations(false)?.find { it.uuid == conversationUuid }
                    ?: loadConversations(true)?.find { it.uuid == conversationUuid }
            }?.getOrNull()?.let { return@withContext it }
            diskCache?.loadConversationMeta(conversationUuid)
        }
    }

    suspend fun saveMessagesCache(conversationUuid: String, list: List<MessageDto>) =
        withContext(Dispatchers.IO) {
            // A local store failure is ignored so the disk cache is still written.
            runCatching { localStore?.upsertMessages(conversationUuid, list) }
            diskCache?.saveMessages(conversationUuid, list)
        }

    companion object {
        private const val TAG = "ChatRepository"
    }
}
