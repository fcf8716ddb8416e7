package com.qualeno.messenger.data

/**
 * A locally-queued outgoing message.
 */
data class OutboxItem(
    val id: String,
    val conversationUuid: String,
    val body: String,
    val replyToUuid: String? = null,
    // User IDs mentioned in the message.
    val mentionedUserIds: List<Long>? = null,
    // For 1-to-1 sends, the peer's numeric user id.
    val peerUserId: Long? = null,
    val isGroup: Boolean = false,
    /** Stable client-side id of the message. */
    val clientMsgId: String,
    val createdAtMs: Long = System.currentTimeMillis(),
    val attempts: Int = 0,
    val lastError: String? = null,
    // ----- media fields (null for plain text sends) -----
    /** One of "image" | "video" | "voice" | "document". Null = text send. */
    val kind: String? = null,
    /** Path of the local file to send. */
    val localFilePath: String? = null,
    val durationMs: Long? = null,
    val viewOnce: Boolean = false,
    val fileName: String? = null,
    val mime: String? = null,
    // ----- forum/topic routing -----
    /** Target topic uuid, if any. */
    val topicUuid: String? = null
) {
    /** Falls back to [KIND_TEXT] when [kind] is null or blank. */
    fun resolvedKind(): String = kind?.takeIf { it.isNotBlank() } ?: KIND_TEXT

    /**
     * Any non-blank kind other than "text" counts as media, including values outside the listed
     * constants.
     */
    val isMedia: Boolean get() = resolvedKind() != KIND_TEXT

    companion object {
        /**
         * Also the fallback for a null or blank kind, so an explicit "text" and a missing kind are
         * treated alike.
         */
        const val KIND_TEXT = "text"
        const val KIND_IMAGE = "image"
        const val KIND_VIDEO = "video"
        const val KIND_VOICE = "voice"
        const val KIND_DOCUMENT = "document"
    }
}
