/*
 * Carries frequent and recents sticker lists, both StickerRecentDto, defaulting to empty.
 */
package com.qualeno.messenger.data.api

data class StickerFrequentsResponse(
    val frequent: List<StickerRecentDto> = emptyList(),
    val recents: List<StickerRecentDto> = emptyList()
)
