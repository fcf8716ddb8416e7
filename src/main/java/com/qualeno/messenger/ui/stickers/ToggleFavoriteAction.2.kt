package com.qualeno.messenger.ui.stickers

import androidx.compose.runtime.MutableState

// Toggles the favorite mark of a sticker; does nothing without an emoji.
internal class ToggleFavoriteAction(
    private val emoji: String?,
    private val store: com.qualeno.messenger.data.StickerRecentsStore,
    private val loadingState: MutableState<Boolean>,
    private val favoritesState: MutableState<List<String>>,
    private val errorState: MutableState<String>,
    private val flashState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        val e = emoji
        // A null, empty or whitespace-only emoji makes this a no-op, because favorites are kept as
        // emoji strings.
        if (!e.isNullOrBlank()) toggleFav(store, loadingState, favoritesState, errorState, flashState, e)
    }
}
