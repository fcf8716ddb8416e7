/*
 * Room DAO over the cached_contacts table. It reads either all contacts or those with one status,
 * sorted case-insensitively by nickname and then by name. replaceAll swaps the whole table in one
 * transaction.
 */
package com.qualeno.messenger.data.local.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
interface ContactDao {
    /**
     * NOCASE sorts "alice" before "Bob". SQLite puts null peerNickname rows first in ascending
     * order.
     */
    @Query("SELECT * FROM cached_contacts ORDER BY peerNickname COLLATE NOCASE ASC, peerName COLLATE NOCASE ASC")
    suspend fun loadAll(): List<ContactEntity>

    @Query("SELECT * FROM cached_contacts WHERE status = :status ORDER BY peerNickname COLLATE NOCASE ASC, peerName COLLATE NOCASE ASC")
    suspend fun loadByStatus(status: String): List<ContactEntity>

    /**
     * REPLACE on the friendshipId primary key overwrites any existing row with the same id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(entities: List<ContactEntity>)

    @Query("DELETE FROM cached_contacts")
    suspend fun deleteAll()

    /**
     * Delete and insert run in one transaction, so a failed insert also rolls back the delete. An
     * empty list just clears the table.
     */
    @Transaction
    suspend fun replaceAll(entities: List<ContactEntity>) {
        deleteAll()
        if (entities.isNotEmpty()) {
            upsertAll(entities)
        }
    }
}
