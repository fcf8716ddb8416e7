/*
 * Renders a back-arrow icon button that calls onBack when tapped. The arrow mirrors in
 * right-to-left layouts and is announced as Back.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
internal fun ListingBackButton(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
    }
}
