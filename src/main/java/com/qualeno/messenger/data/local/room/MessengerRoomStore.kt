/*
 * Implements the messenger's local store on a Room database. Conversation and message calls go to
 * two sub-stores built from the database's DAOs. Sync cursors are kept as key/value rows in a meta
 * table. A one-time migration copies conversations and their messages from the disk cache into
 * Room, guarded by a mutex and a marker key stored in the same meta table.
 */
package com.qualeno.messenger.data.local.room

import android.util.Log
import com.qualeno.messenger.data.MessengerDiskCache
import com.qualeno.messenger.data.api.ConversationDto
import com.qualeno.messenger.data.api.MessageDto
import com.qualeno.messenger.data.local.MessengerLocalStore
import com.google.gson.Gson
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Единая точка Room для раздела Messenger.
 */
class MessengerRoomStore(
    private val db: MessengerDatabase,
    private val diskCache: MessengerDiskCache,
    gson: Gson = Gson(),
) : MessengerLocalStore {

    val conversations: RoomConversationStore = RoomConversationStore(db.conversationDao(), gson)
    val messages: RoomMessageStore = RoomMessageStore(db.messageDao(), gson)

    /**
     * Serialises migration so that two concurrent calls cannot both see an empty table and copy
     * the disk cache twice.
     */
    private val migrateMutex = Mutex()

    override suspend fun upsertConversations(conversations: List<ConversationDto>) {
        this.conversations.upsertConversations(conversations)
    }

    /**
     * An empty list is turned into null, so callers treat an empty table as "nothing cached".
     */
    override suspend fun loadConversations(archived: Boolean): List<ConversationDto>? =
        conversations.loadConversations(archived).takeIf { it.isNotEmpty() }

    override suspend fun deleteConversations(uuids: Collection<String>) {
        // Blank uuids are dropped. If none remain, no DAO call is made.
        val clean = uuids.filter { it.isNotBlank() }
        if (clean.isEmpty()) return
        conversations.deleteByUuids(clean)
    }

    override suspend fun upsertMessages(conversationUuid: String, messages: List<MessageDto>) {
        this.messages.upsertMessages(conversationUuid, messages)
    }

    override suspend fun loadMessages(conversationUuid: String): List<MessageDto>? =
        messages.loadMessages(conversationUuid).takeIf { it.isNotEmpty() }

    override suspend fun loadOlderMessages(
        conversationUuid: String,
        beforeCreatedAt: String,
        limit: Int,
    ): List<MessageDto> = messages.loadOlderMessages(conversationUuid, beforeCreatedAt, limit)

    override suspend fun deleteMessagesForConversations(conversationUuids: Collection<String>) {
        // Makes one DAO delete per non-blank uuid. For example, ["a", " ", "b"] gives two calls.
        conversationUuids.filter { it.isNotBlank() }.forEach { uuid ->
            messages.deleteByConversation(uuid)
        }
    }

    override suspend fun getSyncCursor(): String? = getCursor(KEY_INBOX_CURSOR)

    override suspend fun setSyncCursor(cursor: String?) {
        setCursor(cursor, KEY_INBOX_CURSOR)
    }

    suspend fun getCursor(key: String = KEY_INBOX_CURSOR): String? = db.syncMetaDao().get(key)

    suspend fun setCursor(value: String?, key: String = KEY_INBOX_CURSOR) {
        val dao = db.syncMetaDao()
        // A null or blank value removes the row instead of storing it, so a blank cursor is never
        // persisted.
        if (value.isNullOrBlank()) {
            dao.delete(key)
        } else {
            dao.upsert(SyncMetaEntity(key = key, value = value))
        }
    }

    /**
     * This also deletes the migration marker from the meta table. If the disk cache still holds
     * data afterwards, the next migration call will copy it again.
     */
    override suspend fun clearAll() {
        db.conversationDao().deleteAll()
        db.messageDao().deleteAll()
        db.syncMetaDao().deleteAll()
        db.contactDao().deleteAll()
        db.outboxDao().deleteAll()
    }

    fun contactDao() = db.contactDao()

    fun outboxDao() = db.outboxDao()

    /**
     * Одноразовый перенос legacy disk cache в Room при первом запуске с Room.
     * @return true если миграция выполнена в этом вызове.
     */
    suspend fun migrateFromDiskCacheIfEmpty(): Boolean = migrateMutex.withLock {
        // Existing rows mean Room is already in use, so the migration returns without setting the
        // marker.
        if (conversations.count() > 0) {
            return@withLock false
        }
        if (getCursor(KEY_DISK_MIGRATED) == "1") {
            return@withLock false
        }
        val active = diskCache.loadConversations(false).orEmpty()
        val archived = diskCache.loadConversations(true).orEmpty()
        // Active conversations come first, so a uuid found in both lists keeps its active copy.
        val merged = (active + archived).distinctBy { it.uuid }
        if (merged.isEmpty()) {
            // The marker is set even when the disk cache is empty, so later calls skip the disk
            // reads.
            setCursor("1", KEY_DISK_MIGRATED)
            Log.i(TAG, "migrateFromDiskCacheIfEmpty: no disk conversations")
            return@withLock false
        }
        upsertConversations(merged)
        var migratedThreads = 0
        for (conversation in merged) {
            val uuid = conversation.uuid
            // Blank uuids and threads with null or empty disk messages are skipped. Only threads
            // that had messages are counted.
            if (uuid.isBlank()) continue
            val diskMessages = diskCache.loadMessages(uuid) ?: continue
            if (diskMessages.isNotEmpty()) {
                upsertMessages(uuid, diskMessages)
                migratedThreads += 1
            }
        }
        // The marker is written after all upserts. If a failure happens midway, the marker stays
        // unset, but the non-zero conversation count still stops a repeat run.
        setCursor("1", KEY_DISK_MIGRATED)
        Log.i(
            TAG,
            "migrateFromDiskCacheIfEmpty: conversations=${merged.size} threads=$migratedThreads",
        )
        true
    }

    companion object {
        private const val TAG = "MessengerRoomStore"
        const val KEY_INBOX_CURSOR = "inbox_cursor"
        const val KEY_DISK_MIGRATED = "disk_migrated_v1"
    }
}
