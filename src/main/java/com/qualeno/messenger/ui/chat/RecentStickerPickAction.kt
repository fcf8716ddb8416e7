/*
 * Packs one recent sticker with what pick needs, so that a tap becomes a no-argument callback;
 * busy is captured once when the action is built.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SettingsPrefs

internal class RecentStickerPickAction(
    private val emoji: String,
    private val busy: Boolean,
    private val prefs: SettingsPrefs,
    private val onPick: (String) -> Unit,
    private val recent: MutableState<List<String>>,
) : () -> Unit {
    override fun invoke() = pick(busy, prefs, onPick, recent, emoji)
}
