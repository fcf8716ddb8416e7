/*
 * One selectable colour: a stable id, a display label and its Compose colour.
 */
package com.qualeno.messenger.data

import androidx.compose.ui.graphics.Color

data class BubbleColorOption(
    val id: String,
    val label: String,
    val color: Color,
)
