/*
 * Emits cells for the first 24 entries of the frequent-stickers state, each wired like the recents
 * row: a tap goes to pickRecent with the shared state holders, and the star goes to toggleFav. A
 * null or blank emoji shows no favorite mark, and the star does nothing for it.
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
 * The function reads frequent.value while building the row. It also passes the same holder on to
 * pickRecent.
 */
internal fun LazyListScope.frequentRecentsRow(
    frequent: MutableState<List<StickerRecentDto>>,
    favorites: MutableState<List<String>>,
    packsRepo: StickerPackRepository,
    scope: CoroutineScope,
    onPick: (StickerPick) -> Unit,
    loading: MutableState<Boolean>,
    remoteRecents: MutableState<List<StickerRecentDto>>,
    hideRecents: MutableState<Boolean>,
    softWarn: MutableState<String?>,
    store: StickerRecentsStore,
    localRecent: MutableState<List<String>>,
    error: MutableState<String?>,
    flash: MutableState<String?>,
) {
    // The list is capped at 24 entries: with 30, only the first 24 appear, and with 5, all appear.
    // The "f-" key prefix separates these keys from the "dr-" keys of the recents row.
    items(
        frequent.value.take(24),
        key = { "f-" + it.stickerId + "-" + it.emoji + "-" + it.mediaUrl },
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
