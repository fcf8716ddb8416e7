/*
 * Room row for one cached message, keyed by uuid and tied to its conversation by conversationUuid,
 * with a serialized payloadJson.
 */
package com.qualeno.messenger.data.local.room

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The (conversationUuid, createdAt) index serves MessageDao's per-conversation ordered and paged
 * queries. clientMsgId is indexed on its own.
 */
@Entity(
    tableName = "messages",
    indices = [
        Index(value = ["conversationUuid", "createdAt"]),
        Index(value = ["clientMsgId"])
    ]
)
data class MessageEntity(
    @PrimaryKey val uuid: String,
    val conversationUuid: String,
    val clientMsgId: String? = null,
    val createdAt: String? = null,
    val payloadJson: String
)
