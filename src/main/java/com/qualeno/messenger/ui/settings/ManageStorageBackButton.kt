/*
 * Draws a back-arrow icon button that calls onBack when tapped. The button is disabled while the
 * shared busy flag is true, the same flag that switches the clear-all label to "Clearing…".
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue

internal class ManageStorageBackButton(
    private val onBack: () -> Unit,
    private val busyState: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Reading the state through the delegate during composition makes the button recompose
        // whenever busy changes.
        val isBusy by busyState
        IconButton(onClick = onBack, enabled = !isBusy) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "Back",
            )
        }
    }
}
