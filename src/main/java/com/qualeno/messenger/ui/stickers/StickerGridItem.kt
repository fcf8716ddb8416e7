/*
 * Draws one built-in emoji cell. It takes the string at the given index, checks whether it is
 * among the favorites, and passes StickerCell a tap action and a favorite-toggle action. Both
 * actions are new objects built on each composition from the shared state, so tapping leads to
 * PickEmojiAction and toggling leads to ToggleFavoriteAction.
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.StickerPackRepository
import com.qualeno.messenger.data.StickerPick
import com.qualeno.messenger.data.StickerRecentsStore
import com.qualeno.messenger.data.api.StickerRecentDto
import kotlinx.coroutines.CoroutineScope

/** Renders one cell of the built-in emoji grid. */
internal class StickerGridItem(
    private val items: List<String>,
    private val favorites: MutableState<List<String>>,
    private val store: StickerRecentsStore,
    private val packsRepo: StickerPackRepository,
    private val scope: CoroutineScope,
    private val onPick: (StickerPick) -> Unit,
    private val loading: MutableState<Boolean>,
    private val localRecent: MutableState<List<String>>,
    private val hideRecents: MutableState<Boolean>,
    private val remoteRecents: MutableState<List<StickerRecentDto>>,
    private val frequent: MutableState<List<StickerRecentDto>>,
    private val softWarn: MutableState<String?>,
    private val error: MutableState<String?>,
    private val flash: MutableState<String?>,
) : @Composable (androidx.compose.foundation.lazy.grid.LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: androidx.compose.foundation.lazy.grid.LazyGridItemScope, idx: Int) {
        // The index comes from the grid. It stays within items because BuiltinGridContent
        // registers exactly items.size cells.
        val s = items[idx]
        // The favorites are read during composition, and membership of s sets isFavorite.
        val favSet = readFavorites(favorites)
        // Built-in emoji pass null as the second StickerCell argument.
        StickerCell(
            s,
            null,
            onTap = PickEmojiAction(
                s, store, packsRepo, this@StickerGridItem.scope, onPick, loading,
                localRecent, hideRecents, remoteRecents, frequent, softWarn,
            ),
            isFavorite = s in favSet,
            onToggleFavorite = ToggleFavoriteAction(s, store, loading, favorites, error, flash),
        )
    }
}
