/*
 * Value type for one selectable wallpaper, with category defaulting to "light".
 */
package com.qualeno.messenger.data

import androidx.compose.ui.graphics.Color

data class WallpaperOption(
    val id: String,
    val label: String,
    val colors: List<Color>,
    val category: String = "light",
)
