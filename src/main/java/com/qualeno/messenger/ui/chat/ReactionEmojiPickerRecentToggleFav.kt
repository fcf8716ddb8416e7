/*
 * Wraps a long press on one recent emoji as a no-argument callback that calls toggleFav with
 * prefs, favStickers, flash and the emoji.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SettingsPrefs

internal class ReactionEmojiPickerRecentToggleFav(
    private val emoji: String,
    private val prefs: SettingsPrefs,
    private val favStickers: MutableState<List<String>>,
    private val flash: MutableState<String?>,
) : Function0<Unit> {
    override fun invoke() {
        toggleFav(prefs, favStickers, flash, emoji)
    }
}
