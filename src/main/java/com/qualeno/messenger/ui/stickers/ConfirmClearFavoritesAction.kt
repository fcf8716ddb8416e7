/*
 * Gives a no-argument callback that sets the shared confirm-clear-favorites flag to true.
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.runtime.MutableState

internal class ConfirmClearFavoritesAction(
    private val confirmClearFavorites: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        confirmClearFavorites.value = true
    }
}
