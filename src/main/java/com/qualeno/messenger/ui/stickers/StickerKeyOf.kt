package com.qualeno.messenger.ui.stickers

import com.qualeno.messenger.data.api.StickerDto

/** Sticker item key: the uuid, or the numeric id when the uuid is missing. */
internal val StickerKeyOf: (StickerDto) -> String = { s -> s.uuid ?: s.id.toString() }
