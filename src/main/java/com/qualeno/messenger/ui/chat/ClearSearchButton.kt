/*
 * Shows a clear button for the search query, and only while the query has visible text.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class ClearSearchButton(
    private val search: MutableState<String>,
):  @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // isNotBlank hides the button for a query made only of spaces, as well as for an empty
        // one.
        if (search.value.isNotBlank()) {
            // Tapping the button resets the shared search state to an empty string, which also
            // hides the button.
            IconButton(onClick = { search.value = "" }) {
                Icon(Icons.Default.Clear, contentDescription = "Clear search")
            }
        }
    }
}
