/*
 * One starred entry that pairs a star id and timestamp with nested message and conversation
 * objects.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class StarredItemDto(
    @SerializedName("star_id") val starId: Long? = null,
    @SerializedName("starred_at") val starredAt: String? = null,
    val message: StarredMessageDto? = null,
    val conversation: StarredConversationDto? = null
)
