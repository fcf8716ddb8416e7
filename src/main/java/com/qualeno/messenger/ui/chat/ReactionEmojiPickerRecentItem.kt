/*
 * Draws one emoji of the recent list as a ReactionStickerChip, which is disabled while busy. Its
 * tap goes through ReactionEmojiPickerRecentPick to pick, and its long press goes through
 * ReactionEmojiPickerRecentToggleFav to toggleFav.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SettingsPrefs

class ReactionEmojiPickerRecentItem(
    private val items: List<String>,
    private val busy: Boolean,
    private val prefs: SettingsPrefs,
    private val onPick: (String) -> Unit,
    private val recent: MutableState<List<String>>,
    private val favStickers: MutableState<List<String>>,
    private val flash: MutableState<String?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The emoji is read once and captured by both callbacks, so each chip acts only on its own
        // item.
        val emoji = items[index]
        ReactionStickerChip(
            text = emoji,
            enabled = !busy,
            onClick =
                ReactionEmojiPickerRecentPick(emoji, busy, prefs, onPick, recent),
            onLongClick = ReactionEmojiPickerRecentToggleFav(emoji, prefs, favStickers, flash),
        )
    }
}
