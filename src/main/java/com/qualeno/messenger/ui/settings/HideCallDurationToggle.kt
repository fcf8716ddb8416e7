/*
 * Boolean callback for hiding call duration: the value goes first into the Compose state, then
 * into prefs.hideCallDuration, so both hold it.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SettingsPrefs

internal class HideCallDurationToggle(
    private val prefs: SettingsPrefs,
    private val hideDurationState: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(v: Boolean) {
        setHideDuration(hideDurationState, v)
        prefs.hideCallDuration = v
    }
}

private fun setHideDuration(s: MutableState<Boolean>, v: Boolean) { s.value = v }
