/*
 * Response body carrying recent and frequent sticker lists and an optional message.
 */
package com.qualeno.messenger.data.api

data class StickerRecentsResponse(
    val recents: List<StickerRecentDto> = emptyList(),
    val frequent: List<StickerRecentDto> = emptyList(),
    val message: String? = null,
)
