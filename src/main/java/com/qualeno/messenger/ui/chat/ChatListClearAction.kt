/*
 * Shows a clear button only while the shared search query holds text; tapping it empties the
 * query.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun ChatListClearAction(
    query: MutableState<String>,
) {
    if (query.value.isNotEmpty()) {
        // Writing an empty string makes the check above fail on recomposition, so the button
        // disappears.
        IconButton(onClick = { 
            query.value = ""
        }) { Icon(Icons.Filled.Close, contentDescription = null) }
    }
}
