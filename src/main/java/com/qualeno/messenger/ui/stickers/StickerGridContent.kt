/*
 * Fills a lazy grid with one cell per sticker in a pack. The class itself is the grid's content
 * lambda: the grid calls invoke with its scope. Each cell gets a fresh tap callback and a fresh
 * favorite-toggle callback. Picks go through PickStickerAction with the repository, scope and
 * recents states. Toggles go through ToggleFavoriteAction with the store and the loading,
 * favorites, error and flash states.
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.StickerPackRepository
import com.qualeno.messenger.data.StickerPick
import com.qualeno.messenger.data.StickerRecentsStore
import com.qualeno.messenger.data.api.StickerDto
import com.qualeno.messenger.data.api.StickerRecentDto

import kotlinx.coroutines.CoroutineScope

/** Grid-content builder for a pack's stickers. */
internal class StickerGridContent(
    private val packStickers: List<StickerDto>,
    private val favorites: MutableState<List<String>>,
    private val packsRepo: StickerPackRepository,
    private val scope: CoroutineScope,
    private val onPick: (StickerPick) -> Unit,
    private val loading: MutableState<Boolean>,
    private val softWarn: MutableState<String?>,
    private val store: StickerRecentsStore,
    private val localRecent: MutableState<List<String>>,
    private val hideRecents: MutableState<Boolean>,
    private val remoteRecents: MutableState<List<StickerRecentDto>>,
    private val frequent: MutableState<List<StickerRecentDto>>,
    private val error: MutableState<String?>,
    private val flash: MutableState<String?>,
) : (LazyGridScope) -> Unit {
    override fun invoke(grid: LazyGridScope) {
        // StickerKeyOf gives cells stable identity when the list changes; two stickers with the
        // same key in one pack would make the lazy grid throw.
        grid.items(
            items = packStickers,
            key = StickerKeyOf,
        ) { st ->
            val emoji = st.emoji
            val urlLine = st.mediaUrl
            // isAnimated is nullable, and null counts as not animated.
            val isAnim = st.isAnimated == true
            // Favorites are matched by emoji text, so a null or blank emoji is never marked as a
            // favorite. For example, " " yields false without searching the list. Reading
            // favorites.value inside the item recomposes the cell when favorites change.
            val isFav = !emoji.isNullOrBlank() && favorites.value.contains(emoji)
            StickerCell(
                emoji = emoji,
                mediaUrl = urlLine,
                isMine = true,
                isAnimated = isAnim,
                isFavorite = isFav,
                onStandardTap = PickStickerAction(
                    sticker = st,
                    packsRepo = packsRepo,
                    scope = scope,
                    onPick = onPick,
                    loading = loading,
                    softWarn = softWarn,
                    store = store,
                    localRecent = localRecent,
                    hideRecents = hideRecents,
                    remoteRecents = remoteRecents,
                    frequent = frequent,
                ),
                onToggleFavorite = ToggleFavoriteAction(emoji, store, loading, favorites, error, flash),
            )
        }
    }
}
