package com.qualeno.messenger.ui.stickers

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.StickerRecentsStore

/** Toggle favorite callback for one emoji cell. */
internal class ToggleFavoriteAction(
    private val emoji: String?,
    private val store: StickerRecentsStore,
    private val loading: MutableState<Boolean>,
    private val favorites: MutableState<List<String>>,
    private val error: MutableState<String?>,
    private val flash: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // A null or blank emoji makes the tap do nothing, so toggleFav only ever receives a
        // non-blank emoji.
        if (!emoji.isNullOrBlank()) toggleFav(store, loading, favorites, error, flash, emoji)
    }
}
