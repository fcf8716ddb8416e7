package com.qualeno.messenger.ui.call

import androidx.compose.runtime.MutableState

/**
 * Works directly as a () -> Unit click handler and empties the search query.
 */
internal class ClearSearchAction(
    private val searchQuery: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        searchQuery.value = ""
    }
}
