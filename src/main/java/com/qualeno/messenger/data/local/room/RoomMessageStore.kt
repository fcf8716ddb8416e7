/*
 * Keeps a local copy of messages by serializing each MessageDto to JSON and handing it to the DAO
 * as a MessageEntity row. Pages are read back by decoding that JSON. Writes drop any message
 * without a usable uuid or conversation id. Reads leave out rows whose JSON fails to parse, so a
 * page can be shorter than its limit.
 */
package com.qualeno.messenger.data.local.room

import android.util.Log
import com.qualeno.messenger.data.api.MessageDto
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

class RoomMessageStore(
    private val dao: MessageDao,
    private val gson: Gson = Gson()
) {
    suspend fun upsertMessages(conversationUuid: String, list: List<MessageDto>) {
        if (conversationUuid.isBlank() || list.isEmpty()) return
        val entities = list.mapNotNull { dto ->
            val uuid = dto.uuid?.takeIf(String::isNotBlank) ?: return@mapNotNull null
            MessageEntity(
                uuid = uuid,
                conversationUuid = conversationUuid,
                clientMsgId = dto.clientMsgId,
                createdAt = dto.createdAt,
                payloadJson = gson.toJson(dto)
            )
        }
        // If every DTO was filtered out, the DAO is not called.
        if (entities.isNotEmpty()) {
            dao.upsertAll(entities)
        }
    }

    /**
     * Each pair names its own conversation, so one call can write several conversations. A pair
     * with a blank conversation id drops only that pair.
     */
    suspend fun upsertMessages(pairs: List<Pair<String, MessageDto>>) {
        if (pairs.isEmpty()) return
        val entities = pairs.mapNotNull { (conversationUuid, dto) ->
            if (conversationUuid.isBlank()) return@mapNotNull null
            val uuid = dto.uuid?.takeIf(String::isNotBlank) ?: return@mapNotNull null
            MessageEntity(
                uuid = uuid,
                conversationUuid = conversationUuid,
                clientMsgId = dto.clientMsgId,
                createdAt = dto.createdAt,
                payloadJson = gson.toJson(dto)
            )
        }
        if (entities.isNotEmpty()) {
            dao.upsertAll(entities)
        }
    }

    suspend fun loadMessages(conversationUuid: String): List<MessageDto> {
        if (conversationUuid.isBlank()) return emptyList()
        // Returns at most NEWEST_PAGE_LIMIT (80) rows, minus any rows that fail to decode.
        return dao.loadNewestPage(conversationUuid, NEWEST_PAGE_LIMIT).mapNotNull(::decode)
    }

    suspend fun loadOlderMessages(
        conversationUuid: String,
        beforeCreatedAt: String,
        limit: Int = 30
    ): List<MessageDto> {
        // beforeCreatedAt is a string cursor passed straight to the DAO. A blank cursor returns an
        // empty list without querying.
        if (conversationUuid.isBlank() || beforeCreatedAt.isBlank()) return emptyList()
        return dao.loadOlderPage(conversationUuid, beforeCreatedAt, limit).mapNotNull(::decode)
    }

    suspend fun deleteByConversation(conversationUuid: String) {
        if (conversationUuid.isBlank()) return
        dao.deleteByConversation(conversationUuid)
    }

    suspend fun deleteAll() {
        dao.deleteAll()
    }

    private fun decode(entity: MessageEntity): MessageDto? {
        return try {
            gson.fromJson(entity.payloadJson, MessageDto::class.java)
        } catch (exc: JsonSyntaxException) {
            Log.w(TAG, "decode message failed: ${exc.message}")
            null
        }
    }

    companion object {
        private const val NEWEST_PAGE_LIMIT = 80
        private const val TAG = "RoomMessageStore"
    }
}
