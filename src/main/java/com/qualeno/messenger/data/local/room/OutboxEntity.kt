/*
 * Each row is one queued outgoing message, either text or media, keyed by id. Both indexes serve
 * the DAO's queries, one for created_at_ms ordering and one for per-conversation lookups. Status
 * holds text and defaults to PENDING. Attempts and lastError are rewritten through the DAO's
 * status update.
 */
package com.qualeno.messenger.data.local.room

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "message_outbox",
    indices = [Index(value = ["created_at_ms"]), Index(value = ["conversation_uuid"])],
)
/**
 * createdAtMs defaults to the clock when the object is constructed, not when it is inserted, and
 * this is the value loadAll sorts by. id and clientMsgId have no defaults and must always be
 * supplied.
 */
data class OutboxEntity(
    @PrimaryKey
    val id: String,
    @ColumnInfo(name = "conversation_uuid")
    val conversationUuid: String,
    @ColumnInfo(name = "body")
    val body: String = "",
    @ColumnInfo(name = "reply_to_uuid")
    val replyToUuid: String? = null,
    // 被 @mention 的 userId 列表，JSON 字符串形式。
    @ColumnInfo(name = "mentioned_user_ids_json")
    val mentionedUserIdsJson: String? = null,
    @ColumnInfo(name = "peer_user_id")
    val peerUserId: Long? = null,
    @ColumnInfo(name = "is_group")
    val isGroup: Boolean = false,
    // 幂等 id。
    @ColumnInfo(name = "client_msg_id")
    val clientMsgId: String,
    @ColumnInfo(name = "created_at_ms")
    val createdAtMs: Long = System.currentTimeMillis(),
    @ColumnInfo(name = "attempts")
    val attempts: Int = 0,
    @ColumnInfo(name = "last_error")
    val lastError: String? = null,
    // 媒体 op 字段。
    @ColumnInfo(name = "kind")
    val kind: String? = null,
    @ColumnInfo(name = "local_file_path")
    val localFilePath: String? = null,
    @ColumnInfo(name = "duration_ms")
    val durationMs: Long? = null,
    @ColumnInfo(name = "view_once")
    val viewOnce: Boolean = false,
    @ColumnInfo(name = "file_name")
    val fileName: String? = null,
    @ColumnInfo(name = "mime")
    val mime: String? = null,
    @ColumnInfo(name = "topic_uuid")
    val topicUuid: String? = null,
    @ColumnInfo(name = "status")
    val status: String = STATUS_PENDING,
) {
    companion object {
        /**
         * Status is stored as plain text, so updateStatus should be given one of these exact
         * strings. Any other string is stored as is.
         */
        const val STATUS_PENDING = "PENDING"
        const val STATUS_SENDING = "SENDING"
        const val STATUS_FAILED = "FAILED"
    }
}
