package com.qualeno.messenger.data

import android.util.Log
import com.qualeno.messenger.data.api.ArchiveConversationBody
import com.qualeno.messenger.data.api.ArchiveConversationResponse
import com.qualeno.messenger.data.api.ChatLabelDto
import com.qualeno.messenger.data.api.MessageDto
import com.qualeno.messenger.data.api.MessengerApi
import com.qualeno.messenger.data.api.PinConversationBody
import com.qualeno.messenger.data.api.PinConversationResponse
import com.qualeno.messenger.data.api.StarConversationBody
import com.qualeno.messenger.data.api.StarConversationResponse
import com.qualeno.messenger.data.api.SyncResponse
import com.qualeno.messenger.data.local.MessengerLocalStore
import com.qualeno.messenger.data.local.room.MessengerRoomStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

class ChatRepository(
    private val api: MessengerApi,
    private val diskCache: MessengerDiskCache? = null,
    private val localStore: MessengerLocalStore? = null,
    private val syncApply: SyncApplyEngine? = null,
    private val roomStore: MessengerRoomStore? = null,
) {
    /**
     * Drop the disk cache and clear the local store. Failures while clearing the local store
     * are ignored.
     */
    suspend fun clearDiskCache() {
        withContext(Dispatchers.IO) {
            diskCache?.clearAll()
            // Only local-store failures are ignored. If diskCache.clearAll throws, the local store
            // is not cleared.
            localStore?.let { store -> runCatching { store.clearAll() } }
        }
    }

    /**
     * Pull the inbox delta. [MessengerApi.sync] returns what changed since
     * [MessengerLocalStore.getSyncCursor]; each page is applied through [applySync], which also
     * persists the new cursor.
     *
     * Pages while `meta.truncated` is set and a next cursor is present, up to [maxPages].
     * Returns `true` once the pages are applied. Returns `false` when there is no local store
     * or apply engine, or when the sync fails.
     */
    suspend fun syncInbox(maxPages: Int = 20): Boolean {
        val store = localStore ?: return false
        // Without the engine, applySync would return without saving a cursor, so every pass would
        // fetch the same page again until maxPages.
        if (syncApply == null) return false
        // Best-effort migration into Room; a failure here does not stop the sync.
        runCatching { roomStore?.migrateFromDiskCacheIfEmpty() }
        return try {
            var pages = 0
            while (true) {
                // The cursor is re-read on every pass because applySync stores each page's next
                // cursor. A blank stored cursor is sent as null.
                val cursor = store.getSyncCursor()?.takeIf { it.isNotBlank() }
                val page = api.sync(cursor = cursor, limit = 100)
                applySync(page)
                pages++
                val truncated = page.meta?.truncated == true
                val next = page.nextCursor?.takeIf { it.isNotBlank() }
                // Paging stops at the first page that is not truncated or has no usable next
                // cursor. For example, with maxPages = 20, at most 20 requests of 100 items are
                // made.
                if (!truncated || next == null || pages >= maxPages) {
                    if (pages >= maxPages) Log.w("ChatRepository", "syncInbox hit maxPages=$maxPages (still truncated?)")
                    break
                }
            }
            // Rebuild the disk-cached conversation list from the local store.
            val all = store.loadConversations(archived = false)
            // A null list from the store leaves the cached conversation list as it was.
            if (all != null) diskCache?.saveConversations(archived = false, list = all)
            true
        } catch (e: HttpException) {
            Log.i("ChatRepository", "syncInbox unavailable http=${e.code()} — coordinator may fall back")
            false
        } catch (e: Throwable) {
            Log.w("ChatRepository", "syncInbox failed: ${e.message}")
            false
        }
    }

    /**
     * Apply a single sync page through [SyncApplyEngine.applyPage] and persist its next cursor.
     *
     * No-op when [localStore] or [syncApply] is absent.
     */
    suspend fun applySync(page: SyncResponse) {
        val store = localStore ?: return
        val engine = syncApply ?: return
        engine.applyPage(page)
        // The cursor is saved only after applyPage returns. If applying throws, the cursor is
        // unchanged and the same page is fetched on the next sync.
        store.setSyncCursor(page.nextCursor)
    }

    /**
     * Fetch the messages of conversation [uuid] after [afterUuid] (page size clamped to 1..100),
     * store them locally and merge them into the disk-cached message list.
     */
    suspend fun messagesAfter(
        uuid: String,
        afterUuid: String,
        perPage: Int = 30,
    ): List<MessageDto> {
        // For example, 0 becomes 1 and 500 becomes 100.
        val bounded = perPage.coerceIn(1, 100)
        val after = afterUuid.takeIf { it.isNotBlank() }
        val response = api.messages(
            uuid = uuid,
            limit = bounded,
            after = after,
        )
        val page = response.messages
        // An empty page leaves both stores untouched.
        if (page.isEmpty()) return page
        localStore?.upsertMessages(uuid, page)
        val previous = diskCache?.loadMessages(uuid) ?: emptyList()
        diskCache?.saveMessages(
            uuid,
            mergeMessagesNewestFirst(previous, page),
        )
        return page
    }

    /** Pin or unpin a conversation. */
    suspend fun pinConversation(uuid: String, pinned: Boolean): PinConversationResponse =
        api.pinConversation(uuid, PinConversationBody(pinned = pinned))

    /** Archive or restore a conversation. */
    suspend fun archiveConversation(uuid: String, archived: Boolean): ArchiveConversationResponse =
        api.archiveConversation(uuid, ArchiveConversationBody(archived = archived))

    /** Star or unstar a conversation. */
    suspend fun starConversation(uuid: String, starred: Boolean): StarConversationResponse =
        api.starConversation(uuid, StarConversationBody(starred = starred))

    /** List all chat labels for the current user. */
    suspend fun chatLabels(): List<ChatLabelDto> =
        api.chatLabels().labels

}
