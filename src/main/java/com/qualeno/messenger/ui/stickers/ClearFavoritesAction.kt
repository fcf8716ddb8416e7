/*
 * Clears the store's favorites and brings the screen in line: favorites are reread from the store,
 * the confirm prompt closes and a flash message shows.
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.StickerRecentsStore

internal class ClearFavoritesAction(private val store: StickerRecentsStore, private val favoritesState: MutableState<List<String>>, private val confirmClearFavoritesState: MutableState<Boolean>, private val flashState: MutableState<String?>): () -> Unit {
    override fun invoke() {
        store.clearFavorites()
        // Reads back from the store instead of assuming an empty list, so the state matches what
        // the store holds.
        favoritesState.value = store.favorites()
        confirmClearFavoritesState.value = false
        flashState.value = "Favorites cleared"
    }
}
