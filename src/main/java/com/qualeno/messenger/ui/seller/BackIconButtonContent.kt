/*
 * Shows a back button: an IconButton that calls onBack when tapped and displays one escaped
 * character in the theme's onSurface color and titleLarge style.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
private fun MsbBackIconButton(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        Text(
            "\u2190",
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.titleLarge,
        )
    }
}
