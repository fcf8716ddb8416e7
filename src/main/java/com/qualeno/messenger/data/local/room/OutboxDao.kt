/*
 * Room queries over the message_outbox table. Rows are read oldest first by created_at_ms, either
 * all of them or per conversation. They can be counted, have their send status updated in place,
 * be inserted with replace-on-conflict, and be deleted singly or all at once.
 */
package com.qualeno.messenger.data.local.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface OutboxDao {
    @Query("SELECT * FROM message_outbox ORDER BY created_at_ms ASC")
    suspend fun loadAll(): List<OutboxEntity>

    /** 同一会话中尚未发送的 op 数。 */
    @Query("SELECT COUNT(*) FROM message_outbox WHERE conversation_uuid = :conversationUuid")
    suspend fun countByConversation(conversationUuid: String): Int

    @Query("SELECT * FROM message_outbox WHERE conversation_uuid = :conversationUuid ORDER BY created_at_ms ASC")
    suspend fun loadByConversation(conversationUuid: String): List<OutboxEntity>

    /** 全部未发送 op 的总数。 */
    @Query("SELECT COUNT(*) FROM message_outbox")
    suspend fun countAll(): Int

    /**
     * Sets status, attempts and lastError together, so callers pass the new attempt count rather
     * than an increment. An unknown id changes no row.
     */
    @Query("UPDATE message_outbox SET status = :status, attempts = :attempts, last_error = :lastError WHERE id = :id")
    suspend fun updateStatus(id: String, status: String, attempts: Int, lastError: String?)

    /**
     * With REPLACE, a row whose id already exists is removed and inserted again, so every column
     * takes the new entity's values.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: OutboxEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(entities: List<OutboxEntity>)

    @Query("DELETE FROM message_outbox WHERE id = :id")
    suspend fun deleteById(id: String)

    @Query("DELETE FROM message_outbox")
    suspend fun deleteAll()
}
