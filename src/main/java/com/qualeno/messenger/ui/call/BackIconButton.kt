/*
 * Shows a back-arrow icon button that calls onBack when tapped, or shows nothing at all when
 * onBack is null.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
internal fun BackIconButton(onBack: (() -> Unit)?) {
    // A null handler means there is no back navigation, so no button is emitted.
    if (onBack != null) {
        IconButton(onClick = onBack) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
        }
    }
}
