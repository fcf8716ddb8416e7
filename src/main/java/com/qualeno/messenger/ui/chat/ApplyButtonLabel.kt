/*
 * Row content that renders one text label, showing "Applying…" while busy and "Apply" otherwise.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class ApplyButtonLabel(
    private val busy: Boolean,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text(if (busy) "Applying…" else "Apply")
    }
}
