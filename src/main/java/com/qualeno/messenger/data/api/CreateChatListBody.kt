/*
 * Request payload for a named chat list, optionally listing conversation uuids under
 * conversation_uuids.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class CreateChatListBody(
    val name: String,
    @SerializedName("conversation_uuids") val conversationUuids: List<String>? = null
)
