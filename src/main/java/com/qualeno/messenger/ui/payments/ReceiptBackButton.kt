/*
 * Draws a back-arrow icon button that calls the supplied onBack callback when tapped.
 */
package com.qualeno.messenger.ui.payments

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class ReceiptBackButton(
    private val onBack: () -> Unit,
) {
    @Composable
    fun Content() {
        // The content description lets screen readers announce the arrow button as Back.
        IconButton(
            onClick = onBack,
            content = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") },
        )
    }
}
