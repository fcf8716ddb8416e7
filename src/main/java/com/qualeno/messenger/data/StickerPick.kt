package com.qualeno.messenger.data

import com.qualeno.messenger.data.api.StickerDto

/** Result of picking a sticker. */
data class StickerPick(
    val emoji: String? = null,
    val mediaUrl: String? = null,
    val sticker: StickerDto? = null,
    val animated: Boolean = false,
)
