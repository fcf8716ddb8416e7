/*
 * Holds ten fixed bubble colours keyed by string id. It resolves an id to a colour and a label,
 * treating a null id as "default".
 */
package com.qualeno.messenger.data

import androidx.compose.ui.graphics.Color

object BubbleColorCatalog {
    val options: List<BubbleColorOption> = listOf(
        BubbleColorOption("default", "Default", Color(0xFFDCF8C6)),
        BubbleColorOption("teal", "Teal", Color(0xFFB2DFDB)),
        BubbleColorOption("sky", "Sky", Color(0xFFBBDEFB)),
        BubbleColorOption("sand", "Sand", Color(0xFFFFE0B2)),
        BubbleColorOption("mint", "Mint", Color(0xFFC8E6C9)),
        BubbleColorOption("cream", "Cream", Color(0xFFFFF3E0)),
        BubbleColorOption("rose", "Rose", Color(0xFFF8BBD0)),
        BubbleColorOption("slate", "Slate", Color(0xFFCFD8DC)),
        BubbleColorOption("lemon", "Lemon", Color(0xFFFFF59D)),
        BubbleColorOption("sea", "Sea", Color(0xFFB3E5FC)),
    )

    fun color(id: String?): Color {
        val key = id ?: "default"
        // An unknown id such as "purple" falls back to options.first(), which is the "default"
        // entry.
        return options.firstOrNull { it.id == key }?.color ?: options.first().color
    }

    fun label(id: String?): String {
        val key = id ?: "default"
        return options.firstOrNull { it.id == key }?.label ?: "Default"
    }

    /**
     * Unlike color and label, this does not map null to "default", so isKnown(null) is false.
     */
    fun isKnown(id: String?): Boolean = options.any { it.id == id }
}
