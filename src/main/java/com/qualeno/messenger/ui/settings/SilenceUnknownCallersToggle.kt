/*
 * Boolean callback for silencing unknown callers: it writes the value to the Compose state first
 * and then to prefs.silenceUnknownCallers, so both agree.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SettingsPrefs

internal class SilenceUnknownCallersToggle(
    private val prefs: SettingsPrefs,
    private val silenceUnknownState: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(v: Boolean) {
        setSilenceUnknown(silenceUnknownState, v)
        prefs.silenceUnknownCallers = v
    }
}

private fun setSilenceUnknown(s: MutableState<Boolean>, v: Boolean) { s.value = v }
