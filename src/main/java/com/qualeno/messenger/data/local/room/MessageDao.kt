/*
 * Room DAO for the messages table. It reads a conversation's messages in full, or page by page
 * from newest to oldest. It also upserts by uuid and deletes per conversation, per uuid, or
 * everything.
 */
package com.qualeno.messenger.data.local.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface MessageDao {
    /**
     * Ascending createdAt; SQLite places null createdAt rows first.
     */
    @Query("SELECT * FROM messages WHERE conversationUuid = :conversationUuid ORDER BY createdAt ASC")
    suspend fun loadByConversation(conversationUuid: String): List<MessageEntity>

    @Query(
        "SELECT * FROM messages WHERE conversationUuid = :conversationUuid ORDER BY createdAt DESC LIMIT :limit"
    )
    /**
     * Returns the newest limit messages in descending order, so chronological display needs a
     * reversal.
     */
    suspend fun loadNewestPage(conversationUuid: String, limit: Int): List<MessageEntity>

    @Query(
        "SELECT * FROM messages WHERE conversationUuid = :conversationUuid AND createdAt < :beforeCreatedAt ORDER BY createdAt DESC LIMIT :limit"
    )
    /**
     * Keyset paging: pass the createdAt of the oldest loaded message to get the next older page,
     * newest first. Rows whose createdAt equals the cursor are excluded, and rows with null
     * createdAt never match.
     */
    suspend fun loadOlderPage(
        conversationUuid: String,
        beforeCreatedAt: String,
        limit: Int
    ): List<MessageEntity>

    /**
     * REPLACE on the uuid primary key lets a re-fetched message overwrite its cached row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(entities: List<MessageEntity>)

    @Query("DELETE FROM messages WHERE conversationUuid = :conversationUuid")
    suspend fun deleteByConversation(conversationUuid: String)

    @Query("DELETE FROM messages WHERE uuid IN (:uuids)")
    suspend fun deleteByUuids(uuids: List<String>)

    @Query("DELETE FROM messages")
    suspend fun deleteAll()
}
