/*
 * Icon button that shows a back arrow and calls onBack when tapped. The arrow is auto-mirrored, so
 * it flips in right-to-left layouts.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

private class AffiliatesScreenBackButton (
    val onBack: () -> Unit
) {
    @Composable
    operator fun invoke() {
        IconButton(onClick = onBack, content = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") })
    }
}
