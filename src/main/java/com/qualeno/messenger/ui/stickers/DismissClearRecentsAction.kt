/*
 * Closes the clear-recents confirm prompt without touching the store or any recents state.
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.runtime.MutableState

internal class DismissClearRecentsAction(
    private val confirmClearRecentsState: MutableState<Boolean>,
): () -> Unit {
    override fun invoke() {
        confirmClearRecentsState.value = false
    }
}
