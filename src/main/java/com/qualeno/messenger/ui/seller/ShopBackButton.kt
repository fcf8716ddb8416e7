/*
 * Draws a back arrow icon button for the shop screen's top bar, tinted with the theme's onSurface
 * color.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

internal class ShopBackButton(
    private val onBack: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Tapping calls the onBack callback given at construction, and nothing here holds state.
        IconButton(onClick = onBack) {
        Icon(
            Icons.Default.ArrowBack,
            contentDescription = "Back",
            tint = MaterialTheme.colorScheme.onSurface,
        )
    }
    }
}
