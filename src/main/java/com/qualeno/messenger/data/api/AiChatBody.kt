/*
 * Request body for an AI chat message, with an optional conversation_uuid.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class AiChatBody(
    val message: String,
    @SerializedName("conversation_uuid") val conversationUuid: String? = null
)
