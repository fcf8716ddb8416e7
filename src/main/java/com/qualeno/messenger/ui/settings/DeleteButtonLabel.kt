/*
 * Composable button content whose text follows the busy flag, showing "Deleting…" while busy and
 * "Delete" otherwise.
 */
package com.qualeno.messenger.ui.settings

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
