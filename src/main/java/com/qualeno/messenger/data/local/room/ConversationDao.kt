/*
 * Room DAO for the conversations table: a count, archived or active lists in display order,
 * REPLACE upserts by uuid, and deletes by uuid or of every row.
 */
package com.qualeno.messenger.data.local.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ConversationDao {
    @Query("SELECT COUNT(*) FROM conversations")
    suspend fun count(): Int

    /**
     * Pinned rows come first, then newest updatedAt. Because updatedAt is a String, the ordering
     * is by text comparison.
     */
    @Query("SELECT * FROM conversations WHERE archived = :archived ORDER BY pinned DESC, updatedAt DESC")
    suspend fun loadByArchived(archived: Boolean): List<ConversationEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(entities: List<ConversationEntity>)

    /**
     * Room expands the list into one placeholder per element.
     */
    @Query("DELETE FROM conversations WHERE uuid IN (:uuids)")
    suspend fun deleteByUuids(uuids: List<String>)

    @Query("DELETE FROM conversations")
    suspend fun deleteAll()
}
