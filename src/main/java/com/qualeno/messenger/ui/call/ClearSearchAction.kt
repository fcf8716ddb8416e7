/*
 * Builds a click handler that empties the search text state.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.runtime.MutableState

internal fun ClearSearchAction(searchQuery: MutableState<String>): () -> Unit = {
    searchQuery.value = ""
}
