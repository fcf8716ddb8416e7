/*
 * Announcement reply: a status message, the announcement as a MessageDto, and conversation_uuid,
 * all nullable.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class CommunityAnnouncementResponse(
    val message: String? = null,
    val announcement: MessageDto? = null,
    @SerializedName("conversation_uuid") val conversationUuid: String? = null,
)
