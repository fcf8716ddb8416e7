/*
 * Renders the emoji at index i of items as a ReactionStickerChip, wiring its tap to
 * EmojiPickAction and its long press to EmojiToggleFavAction.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SettingsPrefs

class EmojiItem(
    private val items: List<String>,
    private val busy: Boolean,
    private val prefs: SettingsPrefs,
    private val onPick: (String) -> Unit,
    private val recent: MutableState<List<String>>,
    private val favStickers: MutableState<List<String>>,
    private val flash: MutableState<String?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // Index i must be below items.size, or this throws.
        val s = items[i]
        // The chip is disabled while busy is true, and each action shares the same recent,
        // favStickers and flash state objects.
        ReactionStickerChip(
            text = s,
            enabled = !busy,
            onClick = EmojiPickAction(s, busy, prefs, onPick, recent),
            onLongClick = EmojiToggleFavAction(s, prefs, favStickers, flash),
        )
    }
}
