/*
 * Shows a Clear text button only while the list search text holds non-whitespace characters;
 * clicking it empties the search.
 */
package com.qualeno.messenger.ui.broadcast

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlin.text.isNotBlank

internal class ClearListSearchButton(
    private val listSearch: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        if (readListSearch(listSearch).isNotBlank()) {
            // remember keeps one ClearListSearchAction across recompositions rather than building
            // a new one each time.
            TextButton(
                onClick = remember { ClearListSearchAction(listSearch) },
                content = { Text("Clear") }
            )
        }
    }
}
