/*
 * Groups sticker packs into packs, installed and discover lists, with an optional message.
 */
package com.qualeno.messenger.data.api

data class StickerPacksResponse(
    val packs: List<StickerPackDto> = emptyList(),
    val installed: List<StickerPackDto> = emptyList(),
    val discover: List<StickerPackDto> = emptyList(),
    val message: String? = null,
)
