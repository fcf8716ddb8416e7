/*
 * Supplies a close icon button for a navigation slot; a press calls onBack as given, and the Close
 * content description labels the icon for screen readers.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class NavigationIconSlot(private val onBack: () -> Unit) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(onClick = onBack) {
            Icon(Icons.Default.Close, contentDescription = "Close")
        }
    }
}
