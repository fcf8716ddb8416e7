/*
 * Writes one Boolean to both the Compose state, which recomposes its readers, and
 * SettingsPrefs.autoUseCurrentLocation, in that order.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SettingsPrefs

internal class AutoGpsToggle(
    private val settingsPrefs: SettingsPrefs,
    private val autoGps: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        setAutoGpsState(autoGps, value)
        settingsPrefs.autoUseCurrentLocation = value
    }
}

private fun setAutoGpsState(s: MutableState<Boolean>, v: Boolean) { s.value = v }
