/*
 * Button label that switches to in-progress wording while the shared busy flag is true.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class DeleteButtonLabel(
    private val busy: MutableState<Boolean>,
) {
    @Composable
    operator fun RowScope.invoke() {
        Text(if (busy.value) "Deleting…" else "Delete")
    }
}
