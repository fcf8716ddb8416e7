/*
 * Draws the Material filled Delete icon in fixed white regardless of theme, with a content
 * description that gives screen readers a label.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val storyViewerDeleteIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Delete, contentDescription = "Delete", tint = Color.White)
}
