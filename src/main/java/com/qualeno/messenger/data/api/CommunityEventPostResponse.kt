/*
 * Reply bundling a message, the event, an announcement MessageDto and a conversation uuid, any of
 * which may be null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class CommunityEventPostResponse(
    val message: String? = null,
    val event: CommunityEventDto? = null,
    val announcement: MessageDto? = null,
    @SerializedName("conversation_uuid") val conversationUuid: String? = null,
)
