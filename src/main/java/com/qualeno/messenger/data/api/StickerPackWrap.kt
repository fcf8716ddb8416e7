/*
 * Pairs an optional single sticker pack with an optional message.
 */
package com.qualeno.messenger.data.api

data class StickerPackWrap(
    val pack: StickerPackDto? = null,
    val message: String? = null,
)
