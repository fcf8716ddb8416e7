package com.qualeno.messenger.ui.stickers

import androidx.compose.runtime.MutableState

/**
 * Empties the query, which also hides the clear button.
 */
internal class ClearQueryAction(
    private val query: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        query.value = ""
    }
}
