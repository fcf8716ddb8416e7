/*
 * Closes the clear-favorites confirm prompt without touching the store, so favorites stay as they
 * are.
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.runtime.MutableState

internal class DismissClearFavoritesAction(
    private val confirmClearFavoritesState: MutableState<Boolean>,
): () -> Unit {
    override fun invoke() {
        confirmClearFavoritesState.value = false
    }
}
