package com.qualeno.messenger.data.local.room

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One key/value row of sync bookkeeping, e.g. the inbox cursor or the disk-migrated flag.
 */
@Entity(tableName = "sync_meta")
data class SyncMetaEntity(
    @PrimaryKey val key: String,
    val value: String
)
