/*
 * Empties the search query through setQuery when used as a click callback.
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.runtime.MutableState

internal class ClearQueryAction(
    private val query: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        query.setQuery("")
    }
}
