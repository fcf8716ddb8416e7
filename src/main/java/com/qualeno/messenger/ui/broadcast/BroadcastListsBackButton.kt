/*
 * Renders a back-arrow icon button that calls the onBack callback given at construction on each
 * click; callers draw it by invoking the instance as a composable.
 */
package com.qualeno.messenger.ui.broadcast

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class BroadcastListsBackButton(
    private val onBack: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        IconButton(
            onClick = onBack,
            content = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
        )
    }
}
