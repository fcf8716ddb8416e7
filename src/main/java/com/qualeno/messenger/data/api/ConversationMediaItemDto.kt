/*
 * One media entry, with the JSON key media_url mapped onto mediaUrl.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class ConversationMediaItemDto(
    val type: String? = null,
    @SerializedName("media_url") val mediaUrl: String? = null,
)
