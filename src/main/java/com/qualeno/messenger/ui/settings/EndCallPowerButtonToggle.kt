/*
 * Boolean callback for ending calls with the power button: it copies the value into the Compose
 * state, then into prefs.endCallWithPowerButton.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SettingsPrefs

internal class EndCallPowerButtonToggle(
    private val prefs: SettingsPrefs,
    private val endPowerState: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(v: Boolean) {
        setEndPower(endPowerState, v)
        prefs.endCallWithPowerButton = v
    }
}

private fun setEndPower(s: MutableState<Boolean>, v: Boolean) { s.value = v }
