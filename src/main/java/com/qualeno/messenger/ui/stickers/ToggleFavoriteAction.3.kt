package com.qualeno.messenger.ui.stickers

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.StickerRecentsStore

/** Toggles an emoji in the favorites. */
internal class ToggleFavoriteAction(
    private val emoji: String,
    private val store: StickerRecentsStore,
    private val loading: MutableState<Boolean>,
    private val favorites: MutableState<List<String>>,
    private val error: MutableState<String>,
    private val flash: MutableState<String>,
) : () -> Unit {
    /**
     * The emoji goes last, after the state holders. Each call toggles only the emoji captured by
     * this instance.
     */
    override fun invoke() = toggleFav(store, loading, favorites, error, flash, emoji)
}
