/*
 * Draws one sticker chip of a lazy list, picked from items by index, and saves the user's taps and
 * long presses to settings. A tap records the sticker as recent, reloads that list into recent and
 * passes it to onPick, but only while busy is false. A long press toggles the sticker's favorite
 * status, reloads favorites into favStickers and puts a short message into flash.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SettingsPrefs

internal class ReactionEmojiPickerItem(
    private val items: List<String>,
    private val busy: Boolean,
    private val prefs: SettingsPrefs,
    private val onPick: (String) -> Unit,
    private val recent: MutableState<List<String>>,
    private val favStickers: MutableState<List<String>>,
    private val flash: MutableState<String?>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val s = items[index]
        ReactionStickerChip(
            text = s,
            enabled = !busy,
            onClick = {
                if (!busy) {
                    addStickerToPrefsList(prefs, PREF_KEY_RECENT_CHAT_STICKERS, s)
                    // The list is read back after the write, so the observed state matches what
                    // settings now hold.
                    recent.value = readPackedStringList(prefs, PREF_KEY_RECENT_CHAT_STICKERS)
                    onPick(s)
                }
            },
            onLongClick = {
                toggleFavoriteSticker(prefs, s)
                favStickers.value = readPackedStringList(prefs, PREF_KEY_FAVORITE_CHAT_STICKERS)
                flash.value = if (stickerIsFavorite(prefs, s)) "Saved to favorites" else "Removed"
            },
        )
    }
}
