/*
 * Shows a clear button only while queryActive is true; tapping it sets searchQuery to the empty
 * string through ClearSearchAction.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun SearchActions(
    searchQuery: MutableState<String>,
    queryActive: Boolean
) {
    if (queryActive) {
        // Because remember has no keys, it keeps the first handler and its state object across
        // recompositions.
        IconButton(onClick = remember { ClearSearchAction(searchQuery) }) {
            Icon(Icons.Default.Close, contentDescription = "Clear search")
        }
    }
}
