/*
 * Carries one sticker pack's data as Gson reads and writes it, with each SerializedName mapping a
 * snake_case JSON key onto a camelCase property.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every scalar field defaults to null and stickers to an empty list, so callers treat each
 * property as possibly missing.
 */
data class StickerPackDto(
    val uuid: String? = null,
    val name: String? = null,
    val title: String? = null,
    val stickers: List<StickerDto> = emptyList(),
    val installed: Boolean? = null,
    @SerializedName("is_favorite") val isFavorite: Boolean? = null,
    @SerializedName("cover_url") val coverUrl: String? = null,
    @SerializedName("is_animated") val isAnimated: Boolean? = null,
    @SerializedName("has_animated") val hasAnimated: Boolean? = null,
    @SerializedName("is_official") val isOfficial: Boolean? = null,
    @SerializedName("tray_emoji") val trayEmoji: String? = null,
    @SerializedName("sticker_count") val stickerCount: Int? = null,
    @SerializedName("media_url") val mediaUrl: String? = null,
)
