/*
 * Boolean callback whose value goes to the echo-cancellation Compose state and then to
 * prefs.echoCancellationDefault, so the screen and the stored default hold the same value.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SettingsPrefs

/** Updates call toggle state and persists preference. */
internal class EchoCancellationToggle(
    private val prefs: SettingsPrefs,
    private val echoState: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(v: Boolean) {
        setEcho(echoState, v)
        prefs.echoCancellationDefault = v
    }
}

private fun setEcho(s: MutableState<Boolean>, v: Boolean) { s.value = v }
