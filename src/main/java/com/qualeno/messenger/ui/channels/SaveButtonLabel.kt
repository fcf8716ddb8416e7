/*
 * A composable button label that reads the busy state, so it recomposes when busy changes and
 * shows "Working…" while busy is true and "Save" otherwise.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SaveButtonLabel(
    private val busy: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: androidx.compose.foundation.layout.RowScope) {
        Text(if (busy.value) "Working…" else "Save")
    }
}
