/*
 * Wraps a back-arrow icon button as a callable composable object that holds the click callback
 * given at construction.
 */
package com.qualeno.messenger.ui.payments

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

class WalletHistoryScreenBackButton(
    private val onBack: () -> Unit
) {
    @Composable
    operator fun invoke() {
        // Clicks go straight to onBack; the auto-mirrored arrow flips in right-to-left layouts.
        IconButton(
            onClick = onBack,
            content = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
        )
    }
}
