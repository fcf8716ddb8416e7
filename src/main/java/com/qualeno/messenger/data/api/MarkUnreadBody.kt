/*
 * Request body setting a conversation's unread flag, keyed by conversation_uuid.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class MarkUnreadBody(
    val unread: Boolean? = null,
    @SerializedName("conversation_uuid") val conversationUuid: String? = null,
)
