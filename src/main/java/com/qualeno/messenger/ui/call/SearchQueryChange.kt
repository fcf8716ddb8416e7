/*
 * Builds a text-change handler that stores each new string in searchQuery.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.runtime.MutableState

internal fun SearchQueryChange(searchQuery: MutableState<String>): (String) -> Unit = {
    searchQuery.value = it
}
