/*
 * Request body setting a conversation's membership mode, sent as conversation_uuid and mode.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class MembershipModeBody(
    @SerializedName("conversation_uuid") val conversationUuid: String? = null,
    val mode: String? = null,
)
