/*
 * Row content that renders one text label: "Reset to default theme" when showDefaultHint is true,
 * otherwise "Reset to default".
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class ResetButtonLabel(
    private val showDefaultHint: Boolean,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text(if (showDefaultHint) "Reset to default theme" else "Reset to default")
    }
}
