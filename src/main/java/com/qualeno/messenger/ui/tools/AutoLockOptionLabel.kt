/*
 * Renders one auto-lock choice as a row label, marking the current choice.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class AutoLockOptionLabel(
    private val sec: Int,
    private val current: Int,
    private val label: String,
) {
    @Composable
    operator fun RowScope.invoke() {
        // When sec equals current, e.g. both 60, the label shows as "✓ label"; otherwise it shows
        // bare.
        Text(
            text = if (sec == current) "✓ $label" else label,
        )
    }
}
