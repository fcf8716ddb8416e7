/*
 * Shows a back arrow button only when an onBack handler is given; with null, nothing is drawn, so
 * callers hide it by passing no handler.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

private class FriendsScreenBackButton(
    private val onBack: (() -> Unit)?,
) {
    @Composable
    operator fun invoke() {
        onBack?.let {
            IconButton(onClick = it) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
            }
        }
    }
}
