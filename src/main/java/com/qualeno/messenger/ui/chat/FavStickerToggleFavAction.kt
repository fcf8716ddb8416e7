/*
 * Binds one favourite sticker to the favourites and flash state, so that a long press can call
 * toggleFav without arguments.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SettingsPrefs

internal class FavStickerToggleFavAction(
    private val emoji: String,
    private val prefs: SettingsPrefs,
    private val favStickers: MutableState<List<String>>,
    private val flash: MutableState<String?>,
) : () -> Unit {
    override fun invoke() = toggleFav(prefs, favStickers, flash, emoji)
}
