/*
 * Caches conversation lists in Room. Each ConversationDto is kept whole as Gson JSON, beside a few
 * columns copied out for querying. Reads decode that JSON rather than rebuilding from the columns.
 */
package com.qualeno.messenger.data.local.room

import android.util.Log
import com.qualeno.messenger.data.api.ConversationDto
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

class RoomConversationStore(
    private val dao: ConversationDao,
    private val gson: Gson = Gson(),
) {
    suspend fun upsertConversations(list: List<ConversationDto>) {
        if (list.isEmpty()) return
        // Entries with a blank uuid are dropped, since uuid is the key. Null flags become false
        // and a null unread count becomes 0, so isPinned null gives pinned false. updatedAt is
        // null when there is no last message.
        val entities = list.mapNotNull { dto ->
            val uuid = dto.uuid.takeIf { it.isNotBlank() } ?: return@mapNotNull null
            ConversationEntity(
                uuid = uuid,
                title = dto.title,
                archived = dto.isArchived == true,
                pinned = dto.isPinned == true,
                unreadCount = dto.unreadCount ?: 0,
                updatedAt = dto.lastMessage?.createdAt,
                payloadJson = gson.toJson(dto),
            )
        }
        // Skips the DAO when every entry was dropped.
        if (entities.isNotEmpty()) {
            dao.upsertAll(entities)
        }
    }

    /**
     * Rows whose JSON fails to parse are logged and left out, so the result can be shorter than
     * count().
     */
    suspend fun loadConversations(archived: Boolean): List<ConversationDto> =
        dao.loadByArchived(archived).mapNotNull { decode(it.payloadJson) }

    suspend fun count(): Int = dao.count()

    suspend fun deleteAll() {
        dao.deleteAll()
    }

    suspend fun deleteByUuids(uuids: List<String>) {
        if (uuids.isEmpty()) return
        dao.deleteByUuids(uuids)
    }

    private fun decode(json: String): ConversationDto? =
        try {
            gson.fromJson(json, ConversationDto::class.java)
        } catch (exception: JsonSyntaxException) {
            Log.w(TAG, "decode conversation failed: ${exception.message}")
            null
        }

    companion object {
        private const val TAG = "RoomConversationStore"
    }
}
