/*
 * Pairs an attach-sheet action with its label, icon, and circle and tint colors.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

internal data class AttachItem(
    val action: AttachAction,
    val label: String,
    val icon: ImageVector,
    val circle: Color,
    val tint: Color,
)
