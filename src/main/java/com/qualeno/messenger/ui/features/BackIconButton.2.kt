/*
 * Draws a back-arrow icon button that runs the supplied onBack callback when tapped, labelled
 * "Back" for accessibility services.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
internal fun BackIconButton(onBack: () -> Unit) {
    IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, contentDescription = "Back") }
}
