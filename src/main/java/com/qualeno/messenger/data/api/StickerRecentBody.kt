/*
 * Carries a recently used sticker's id, emoji and media URL under snake_case JSON keys.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class StickerRecentBody(
    @SerializedName("sticker_id") val stickerId: Long? = null,
    val emoji: String? = null,
    @SerializedName("media_url") val mediaUrl: String? = null,
)
