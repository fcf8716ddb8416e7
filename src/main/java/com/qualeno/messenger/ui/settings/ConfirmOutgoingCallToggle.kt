/*
 * Boolean callback for the outgoing-call confirmation switch: it writes the new value into the
 * Compose state first, then into prefs.confirmBeforeOutgoingCall.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SettingsPrefs

internal class ConfirmOutgoingCallToggle(
    private val prefs: SettingsPrefs,
    private val confirmCallState: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(v: Boolean) {
        setConfirmCall(confirmCallState, v)
        prefs.confirmBeforeOutgoingCall = v
    }
}

private fun setConfirmCall(s: MutableState<Boolean>, v: Boolean) { s.value = v }
