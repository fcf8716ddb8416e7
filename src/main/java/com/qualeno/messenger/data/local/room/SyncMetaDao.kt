package com.qualeno.messenger.data.local.room

interface SyncMetaDao {
    /**
     * The result is nullable, so callers must handle a key with no stored value.
     */
    suspend fun get(key: String): String?

    suspend fun upsert(entity: SyncMetaEntity)

    suspend fun delete(key: String)

    suspend fun deleteAll()
}
