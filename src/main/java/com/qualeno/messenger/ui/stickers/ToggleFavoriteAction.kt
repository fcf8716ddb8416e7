/*
 * Packs one emoji, with the store and the favorites, loading, error and flash states, into a
 * no-argument callback. When invoked, it forwards all of them unchanged to toggleFav.
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.StickerRecentsStore

internal class ToggleFavoriteAction(
    private val emoji: String?,
    private val store: StickerRecentsStore,
    private val loadingState: MutableState<Boolean>,
    private val favoritesState: MutableState<List<String>>,
    private val errorState: MutableState<String?>,
    private val flashState: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        toggleFav(
            store = store,
            loadingState = loadingState,
            favoritesState = favoritesState,
            errorState = errorState,
            flashState = flashState,
            emoji = emoji,
        )
    }
}
