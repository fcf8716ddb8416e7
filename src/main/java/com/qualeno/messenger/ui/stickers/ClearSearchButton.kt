/*
 * Shows a close icon button only while the bound search query has non-blank text, and disables it
 * while the shared loading flag is true. The click handler is built from the same query state.
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun ClearSearchButton(
    query: MutableState<String>,
    loading: MutableState<Boolean>,
) {
    if (query.value.isNotBlank()) {
        // The handler is remembered without keys, so it is created once and keeps the query state
        // object it first received.
        IconButton(
            onClick = remember { ClearQueryAction(query) },
            enabled = !loading.value,
        ) {
            Icon(Icons.Filled.Close, contentDescription = "Clear")
        }
    }
}
