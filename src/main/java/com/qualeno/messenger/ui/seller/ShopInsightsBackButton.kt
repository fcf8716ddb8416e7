package com.qualeno.messenger.ui.seller

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/**
 * Icon button that calls onBack when clicked; its content slot is left empty.
 */
@Composable
internal fun ShopInsightsBackButton(onBack: () -> Unit) {
    IconButton(onClick = onBack) {}
}
