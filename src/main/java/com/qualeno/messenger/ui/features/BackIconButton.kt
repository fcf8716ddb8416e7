/*
 * Shows a tappable close icon that runs the callback fixed at construction; invoking the instance
 * emits the button.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

private class BackIconButton(
    private val onBack: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        IconButton(onClick = onBack) {
            // Accessibility services read this description aloud for the icon.
            Icon(Icons.Filled.Close, contentDescription = "Close")
        }
    }
}
