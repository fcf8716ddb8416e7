/*
 * Draws the Material filled Close icon in fixed white regardless of theme, with a content
 * description that gives screen readers a label.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val storyViewerCloseIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Close, contentDescription = "Close", tint = Color.White)
}
