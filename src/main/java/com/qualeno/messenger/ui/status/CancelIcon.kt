/*
 * Supplies the close icon, drawn as a composable lambda and tinted with the given foreground
 * color.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.Composable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.ui.graphics.Color

/**
 * Holds only the tint, so each foreground color needs its own instance.
 */
private class CancelIcon(
    private val onBg: Color,
) : @Composable () -> Unit {
    @Composable override fun invoke() {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Cancel",
            tint = onBg,
        )
    }
}
