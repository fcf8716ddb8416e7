/*
 * Row content that renders one text label, showing "Resetting…" while busy and "Reset" otherwise.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class ResetButtonBusyLabel(
    private val busy: Boolean,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text(if (busy) "Resetting…" else "Reset")
    }
}
