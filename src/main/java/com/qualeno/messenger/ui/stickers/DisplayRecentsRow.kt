/*
 * Emits one lazy-list cell per entry of a ready-made recents list, showing each sticker's glyph or
 * media and whether its emoji is a favorite. A tap hands the entry to pickRecent, which receives
 * the shared state holders it may update. The star toggles the favorite through toggleFav. Every
 * piece of state comes in as a MutableState owned by the caller, so this row only reads favorites
 * and forwards the holders.
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.StickerPackRepository
import com.qualeno.messenger.data.StickerPick
import com.qualeno.messenger.data.StickerRecentsStore
import com.qualeno.messenger.data.api.StickerRecentDto

import kotlinx.coroutines.CoroutineScope

/**
 * Must be called inside a lazy list's content block. The list is taken as given, with no cap or
 * filtering.
 */
internal fun LazyListScope.displayRecentsRow(
    displayRecents: List<StickerRecentDto>,
    favorites: MutableState<List<String>>,
    packsRepo: StickerPackRepository,
    scope: CoroutineScope,
    onPick: (StickerPick) -> Unit,
    loading: MutableState<Boolean>,
    remoteRecents: MutableState<List<StickerRecentDto>>,
    frequent: MutableState<List<StickerRecentDto>>,
    hideRecents: MutableState<Boolean>,
    softWarn: MutableState<String?>,
    store: StickerRecentsStore,
    localRecent: MutableState<List<String>>,
    error: MutableState<String?>,
    flash: MutableState<String?>,
) {
    // The key joins stickerId, emoji and mediaUrl behind a "dr-" prefix, so two entries need to
    // differ in at least one of those fields. A null field joins as the text "null".
    items(
        displayRecents,
        key = { "dr-" + it.stickerId + "-" + it.emoji + "-" + it.mediaUrl },
    ) { p ->
        StickerCell(
            glyph = p.emoji,
            mediaUrl = p.mediaUrl,
            animated = p.isAnimated == true,
            isFavorite = !p.emoji.isNullOrBlank() && p.emoji in favorites.value,
            onClick = {
                pickRecent(
                    packsRepo, scope, onPick, loading, remoteRecents, frequent, hideRecents,
                    softWarn, store, localRecent, p,
                )
            },
            onFavoriteClick = {
                val e = p.emoji
                if (!e.isNullOrBlank()) toggleFav(store, loading, favorites, error, flash, e)
            },
        )
    }
}
