/*
 * One sticker parsed by Gson; snake_case keys map to camel-case fields, all nullable.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class StickerDto(
    val id: Long? = null,
    val uuid: String? = null,
    val emoji: String? = null,
    @SerializedName("media_url") val mediaUrl: String? = null,
    @SerializedName("is_animated") val isAnimated: Boolean? = null
)
