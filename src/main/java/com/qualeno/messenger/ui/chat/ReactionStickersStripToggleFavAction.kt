/*
 * Handles a long press on a strip emoji by toggling its favorite status in settings and reloading
 * favorites into state.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SettingsPrefs

internal class ReactionStickersStripToggleFavAction(
    private val emoji: String,
    private val prefs: SettingsPrefs,
    private val favStickers: MutableState<List<String>>,
    private val flash: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        toggleFavoriteSticker(prefs, emoji)
        favStickers.value = readPackedStringList(prefs, PREF_KEY_FAVORITE_CHAT_STICKERS)
        // The check runs after the toggle, so the message reports the new state.
        flash.value = if (stickerIsFavorite(prefs, emoji)) "Saved to favorites" else "Removed"
    }
}
