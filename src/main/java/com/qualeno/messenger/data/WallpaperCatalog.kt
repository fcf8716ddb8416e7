/*
 * Holds the fixed wallpaper presets, each with an id, a label, two gradient colors and an optional
 * dark category, and answers id-based queries from them. An unknown or null id falls back to the
 * first preset for the brush and label, and it counts as light. The custom id has no list entry
 * and is checked first. It gets the default light gradient and the label Photo, and it counts as
 * dark for bubble color but gets no scrim.
 */
package com.qualeno.messenger.data

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

object WallpaperCatalog {

    const val CUSTOM_ID = "custom"

    val options: List<WallpaperOption> =
        listOf(
            // Light presets
            WallpaperOption("default", "Light", listOf(Color(0xFFECE5DD), Color(0xFFE5DDD5))),
            WallpaperOption("cream", "Cream", listOf(Color(0xFFF5F0E8), Color(0xFFEDE6DC))),
            WallpaperOption("mint", "Mint", listOf(Color(0xFFE4F0EA), Color(0xFFD5E8DF))),
            WallpaperOption("sky", "Sky", listOf(Color(0xFFE3EEF6), Color(0xFFD4E4F0))),
            WallpaperOption("sand", "Sand", listOf(Color(0xFFF3E6D8), Color(0xFFE8D5C0))),
            WallpaperOption("sage", "Sage", listOf(Color(0xFFE8EEE6), Color(0xFFD9E3D4))),
            WallpaperOption("peach", "Peach", listOf(Color(0xFFF8EBE3), Color(0xFFF0DCCF))),
            WallpaperOption("paper", "Paper", listOf(Color(0xFFF7F4EF), Color(0xFFF7F4EF))),
            WallpaperOption("fog", "Fog", listOf(Color(0xFFE8EAED), Color(0xFFE8EAED))),
            WallpaperOption("cloud", "Cloud", listOf(Color(0xFFDDE7F0), Color(0xFFC9D9E8))),

            // Dark presets
            WallpaperOption("teal", "Teal night", listOf(Color(0xFF0E3B36), Color(0xFF1A524C)), category = "dark"),
            WallpaperOption("slate", "Slate", listOf(Color(0xFF2B3038), Color(0xFF3E4652)), category = "dark"),
            WallpaperOption("ocean", "Ocean", listOf(Color(0xFF0C2A4A), Color(0xFF163A5C)), category = "dark"),
            WallpaperOption("ink", "Ink", listOf(Color(0xFF1A1D21), Color(0xFF1A1D21)), category = "dark"),
            WallpaperOption("forest", "Forest", listOf(Color(0xFF1B3329), Color(0xFF243F34)), category = "dark"),
        )

    /**
     * Any category other than dark counts as light.
     */
    fun lightOptions(): List<WallpaperOption> = options.filter { it.category != "dark" }

    fun darkOptions(): List<WallpaperOption> = options.filter { it.category == "dark" }

    fun brush(id: String?): Brush =
        when {
            id == CUSTOM_ID -> Brush.verticalGradient(listOf(Color(0xFFECE5DD), Color(0xFFE5DDD5)))
            else -> {
                val preset = options.find { it.id == id } ?: options.first()
                val colors = preset.colors
                // A single color, or two equal colors, is drawn as a two-stop gradient of the
                // first color, which gives a flat fill.
                if (colors.size == 1 || colors.first() == colors.getOrNull(1)) {
                    Brush.verticalGradient(listOf(colors.first(), colors.first()))
                } else {
                    Brush.verticalGradient(colors)
                }
            }
        }

    fun isDark(id: String?): Boolean =
        id == CUSTOM_ID || options.find { it.id == id }?.category == "dark"

    /**
     * Unlike isDark, the custom id gets no scrim; only dark presets do, so ocean gives an alpha of
     * 0.22.
     */
    fun needsScrim(id: String?): Boolean =
        id != null && id != CUSTOM_ID && (options.find { it.id == id }?.category == "dark")

    fun scrimAlpha(id: String?): Float =
        if (needsScrim(id)) 0.22f else 0f

    fun incomingBubbleColor(id: String?): Color =
        if (isDark(id)) Color(0xFFF5F5F5) else Color(0xFFFFFFFF)

    /**
     * Null is looked up as default, and an unknown id also ends as Light.
     */
    fun label(id: String?): String =
        when {
            id == CUSTOM_ID -> "Photo"
            else -> options.find { it.id == (id ?: "default") }?.label ?: "Light"
        }

    /**
     * Custom always counts as known; any other id must match a preset exactly.
     */
    fun isKnownPreset(id: String?): Boolean =
        id == CUSTOM_ID || options.any { it.id == id }
}
