/*
 * Gson payload that pairs one message with the uuid of its conversation, read from
 * conversation_uuid.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class SyncMessageUpsert(
    @SerializedName("conversation_uuid") val conversationUuid: String = "",
    val message: MessageDto
)
