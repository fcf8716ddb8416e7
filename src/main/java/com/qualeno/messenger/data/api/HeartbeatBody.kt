/*
 * Request payload for a heartbeat, optionally naming a conversation by its identifier.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class HeartbeatBody(
    @SerializedName("conversation_uuid") val conversationUuid: String? = null,
)
