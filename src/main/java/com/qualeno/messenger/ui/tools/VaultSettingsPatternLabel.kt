/*
 * Renders one text label in a row, its wording chosen by the constructor flag; the row scope is
 * ignored.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class VaultSettingsPatternLabel(
    private val hasPattern: Boolean
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        val showChange = hasPattern
        // True shows the change wording, false the set wording.
        Text(if (showChange) "Change unlock pattern" else "Set unlock pattern")
    }
}
