package com.qualeno.messenger.ui.stickers

import androidx.compose.runtime.MutableState

/** Clears the search query. */
internal class ClearQueryAction(
    private val query: MutableState<String>,
) : () -> Unit {
    /**
     * Sets the query to the empty string, with the same effect as ResetQueryAction.
     */
    override fun invoke() = setQuery(query, "")
}
