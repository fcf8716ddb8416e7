/*
 * Composable content lambda that draws a back-arrow icon button and forwards each click to the
 * onBack callback given at construction.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class MarketPolicyBackButton(private val onBack: () -> Unit) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The auto-mirrored arrow flips in right-to-left layouts, and the contentDescription gives
        // screen readers a label for an icon with no visible text.
        IconButton(
            onClick = onBack,
            content = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") },
        )
    }
}
