/*
 * Room DAO for string key/value pairs in sync_meta. get returns null for a missing key, and upsert
 * replaces an existing row on key conflict.
 */
package com.qualeno.messenger.data.local.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface SyncMetaDao {
    @Query("SELECT value FROM sync_meta WHERE `key` = :key LIMIT 1")
    suspend fun get(key: String): String?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: SyncMetaEntity)

    @Query("DELETE FROM sync_meta WHERE `key` = :key")
    suspend fun delete(key: String)

    @Query("DELETE FROM sync_meta")
    suspend fun deleteAll()
}
