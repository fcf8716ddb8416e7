/*
 * Shows a "Clear" button that empties the member search query, and only while the query has
 * visible text.
 */
package com.qualeno.messenger.ui.broadcast

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ClearSearchButton(
        private val memberSearch: MutableState<String>,
) : @Composable () -> Unit {
        @Composable
        override fun invoke() {
                // A query made only of spaces counts as blank, so no button appears for it.
                if (memberSearch.value.isNotBlank()) {
                        TextButton(onClick = { memberSearch.value = "" }) { Text("Clear") }
                }
        }
}
