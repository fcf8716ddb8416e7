/*
 * Room row for one conversation, keyed by uuid. Its list columns sit beside a serialized
 * payloadJson.
 */
package com.qualeno.messenger.data.local.room

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Both composite indexes begin with archived, matching ConversationDao.loadByArchived, which
 * filters on archived and orders by pinned and updatedAt.
 */
@Entity(
    tableName = "conversations",
    indices = [
        Index(value = ["archived", "pinned", "updatedAt"]),
        Index(value = ["archived", "updatedAt"])
    ]
)
data class ConversationEntity(
    @PrimaryKey val uuid: String,
    val title: String? = null,
    val archived: Boolean = false,
    val pinned: Boolean = false,
    val unreadCount: Int = 0,
    val updatedAt: String? = null,
    val payloadJson: String
)
