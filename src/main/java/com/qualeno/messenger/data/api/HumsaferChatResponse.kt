/*
 * Chat reply with a conversation identifier, title and honesty text; each may be null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class HumsaferChatResponse(
    @SerializedName("conversation_uuid") val conversationUuid: String? = null,
    val title: String? = null,
    val honesty: String? = null,
)
