/*
 * Gson model of one conversation inside a chat list; is_announcement maps to isAnnouncement.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class ChatListConversationDto(
    val uuid: String?,
    val title: String? = null,
    val type: String? = null,
    @SerializedName("is_announcement") val isAnnouncement: Boolean? = null,
)
