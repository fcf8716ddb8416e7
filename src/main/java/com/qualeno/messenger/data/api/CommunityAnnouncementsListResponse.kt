/*
 * Announcement messages under data, empty if absent, with their conversation_uuid.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class CommunityAnnouncementsListResponse(
    @SerializedName("conversation_uuid") val conversationUuid: String? = null,
    val data: List<MessageDto> = emptyList(),
)
