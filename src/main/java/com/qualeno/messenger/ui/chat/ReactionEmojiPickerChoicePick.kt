/*
 * Wraps a tap on one grid emoji as a no-argument callback that forwards the captured busy, prefs,
 * onPick, recent and emoji to pick.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SettingsPrefs

internal class ReactionEmojiPickerChoicePick(
    private val emoji: String,
    private val busy: Boolean,
    private val prefs: SettingsPrefs,
    private val onPick: (String) -> Unit,
    private val recent: MutableState<List<String>>,
) : Function0<Unit> {
    override fun invoke() {
        pick(busy, prefs, onPick, recent, emoji)
    }
}
