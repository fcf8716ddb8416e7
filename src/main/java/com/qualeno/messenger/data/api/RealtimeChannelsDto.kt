/*
 * Carries realtime channel names: the user channel and a prefix for conversation channels.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class RealtimeChannelsDto(
    val user: String?,
    @SerializedName("conversation_prefix") val conversationPrefix: String?,
)
