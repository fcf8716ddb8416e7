/*
 * Maps a pack to its uuid, or to an empty string when uuid is null.
 */
package com.qualeno.messenger.ui.stickers

import com.qualeno.messenger.data.api.StickerPackDto

private object StickerPackUuidOrEmpty : (StickerPackDto) -> String {
    override fun invoke(it: StickerPackDto): String = it.uuid.orEmpty()
}
