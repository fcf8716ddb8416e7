/*
 * Renders the favourite sticker at index i of items as a ReactionStickerChip, wiring its tap to
 * FavStickerPickAction and its long press to FavStickerToggleFavAction.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SettingsPrefs

class FavStickerItem(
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
        // The chip is disabled while busy is true, and both actions share the caller's recent,
        // favStickers and flash state.
        ReactionStickerChip(
            text = s,
            enabled = !busy,
            onClick = FavStickerPickAction(s, busy, prefs, onPick, recent),
            onLongClick = FavStickerToggleFavAction(s, prefs, favStickers, flash),
        )
    }
}
