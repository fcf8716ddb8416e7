/*
 * Draws a back-arrow icon button that calls the supplied onBack callback when tapped.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

class StarredMessagesBackButton(private val onBack: () -> Unit) {
    @Composable
    fun Content() {
        IconButton(onClick = onBack) {
            // The auto-mirrored arrow flips direction in right-to-left layouts.
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
        }
    }
}
