/*
 * Renders save-button text in a RowScope naming the selected value, recomposing when it changes.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SaveLabel(
    private val selected: MutableState<String>,
) {
    @Composable
    operator fun RowScope.invoke() {
        Text("Save for ${selected.value}")
    }
}
