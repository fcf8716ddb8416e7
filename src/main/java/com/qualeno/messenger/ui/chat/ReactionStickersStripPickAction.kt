/*
 * Handles a tap on a strip emoji by saving it as recent, reloading that list into recent, then
 * passing the emoji to onPick.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SettingsPrefs

internal class ReactionStickersStripPickAction(
    private val emoji: String,
    private val busy: Boolean,
    private val prefs: SettingsPrefs,
    private val onPick: (String) -> Unit,
    private val recent: MutableState<List<String>>,
) : () -> Unit {
    override fun invoke() {
        // busy is the value captured when this action was built.
        if (!busy) {
            addStickerToPrefsList(prefs, PREF_KEY_RECENT_CHAT_STICKERS, emoji)
            recent.value = readPackedStringList(prefs, PREF_KEY_RECENT_CHAT_STICKERS)
            onPick(emoji)
        }
    }
}
