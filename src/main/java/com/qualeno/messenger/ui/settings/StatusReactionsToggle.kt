/*
 * Switch callback that updates the status-reactions state and persists the same value to
 * SettingsPrefs.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.SettingsPrefs

internal class StatusReactionsToggle(
    private val prefs: SettingsPrefs,
    private val statusReactState: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(b: Boolean) {
        // Both writes use the same b, keeping the on-screen state and the stored preference equal.
        setStatusReactState(statusReactState, b)
        prefs.statusReactions = b
    }
}

private fun setStatusReactState(s: MutableState<Boolean>, v: Boolean) { s.value = v }
