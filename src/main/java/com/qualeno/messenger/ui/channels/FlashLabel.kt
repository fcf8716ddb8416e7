/*
 * Shows a flash message as large label text in the theme's primary colour.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun FlashLabel(flash: String) {
    Text(flash, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelLarge)
}
