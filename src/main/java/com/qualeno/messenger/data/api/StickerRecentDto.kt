/*
 * One recent-sticker record: its own id apart from sticker_id, plus emoji, media URL, an unparsed
 * used_at string and animation flag.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class StickerRecentDto(
    val id: Long? = null,
    @SerializedName("sticker_id") val stickerId: Long? = null,
    val emoji: String? = null,
    @SerializedName("media_url") val mediaUrl: String? = null,
    @SerializedName("used_at") val usedAt: String? = null,
    @SerializedName("is_animated") val isAnimated: Boolean? = null,
)
