/*
 * Supplies the text-fields icon for the font-style control, as a composable lambda tinted with the
 * given foreground color.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.Composable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.TextFields
import androidx.compose.material3.Icon
import androidx.compose.ui.graphics.Color

/**
 * The tint is fixed at construction, so a new instance is needed when the foreground color
 * changes.
 */
private class FontStyleIcon(
    private val onBg: Color,
) : @Composable () -> Unit {
    @Composable override fun invoke() {
        Icon(
            imageVector = Icons.Default.TextFields,
            contentDescription = "Font style",
            tint = onBg,
        )
    }
}
