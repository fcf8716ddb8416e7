/*
 * Community events for one conversation, with data defaulting to an empty list instead of null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class CommunityEventsResponse(
    @SerializedName("conversation_uuid") val conversationUuid: String? = null,
    val data: List<CommunityEventDto> = emptyList(),
)
