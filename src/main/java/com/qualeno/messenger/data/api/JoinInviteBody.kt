/*
 * Request body naming the conversation by UUID plus the invite token.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class JoinInviteBody(
    @SerializedName("conversation_uuid") val conversationUuid: String? = null,
    val token: String? = null,
)
