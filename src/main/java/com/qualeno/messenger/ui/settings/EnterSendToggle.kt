/*
 * Callback for the Enter-sends switch that updates the UI state, then stores the same value in
 * SettingsPrefs.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SettingsPrefs

/** Persists and mirrors the "Enter key sends" toggle. */
internal class EnterSendToggle(
    private val prefs: SettingsPrefs,
    private val enterSend: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        // The on-screen state changes before the preference write.
        setEnterSend(enterSend, enabled)
        prefs.enterIsSend = enabled
    }
}
