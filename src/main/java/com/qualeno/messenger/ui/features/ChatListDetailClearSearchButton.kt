/*
 * Shows a Clear text button only while the search query has non-whitespace text. Pressing it
 * resets the query to an empty string, which hides the button again.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ChatListDetailClearSearchButton(
    private val searchState: MutableState<String>,
) {
    @Composable
    fun invoke() {
        if (searchState.value.isNotBlank()) {
            TextButton(
                onClick = { searchState.value = "" },
                content = { Text("Clear") },
            )
        }
    }
}
