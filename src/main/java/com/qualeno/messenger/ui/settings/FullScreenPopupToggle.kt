/*
 * Boolean callback for the full-screen call popup switch: it sets the Compose state to the value,
 * then assigns the same value to prefs.callFullScreenPopup.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SettingsPrefs

internal class FullScreenPopupToggle(
    private val prefs: SettingsPrefs,
    private val fullScreenState: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(v: Boolean) {
        setFullScreen(fullScreenState, v)
        prefs.callFullScreenPopup = v
    }
}

private fun setFullScreen(s: MutableState<Boolean>, v: Boolean) { s.value = v }
