/*
 * Top-bar back button that shows an arrow icon and runs the onBack callback it was given when
 * clicked.
 */
package com.qualeno.messenger.ui.tvbox

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class TvBoxScreenBackButton(
    private val onBack: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // onBack is passed straight to onClick, and "Back" is the label screen readers announce
        // for the icon.
        IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, contentDescription = "Back") }
    }
}
