/*
 * Shows a "Clear" text button only while the label search text is non-blank. A click empties the
 * search through ClearLabelSearchAction.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class SearchClearButtonContent(private val labelSearch: MutableState<String>) {

    @Composable
    operator fun invoke() {
        // isBlank counts whitespace-only text as empty, so a search of "  " also hides the button.
        if (getLabelSearch(labelSearch).isBlank()) return

        // remember keeps one action across recompositions, and with no keys it holds the
        // labelSearch passed in on first composition.
        val onClear = remember { ClearLabelSearchAction(labelSearch) }
        TextButton(
            onClick = onClear,
            content = { Text("Clear") },
        )
    }
}
