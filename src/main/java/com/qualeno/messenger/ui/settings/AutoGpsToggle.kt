package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SettingsPrefs

/** Updates the auto GPS toggle state and persists it to SettingsPrefs.autoUseCurrentLocation. */
private class AutoGpsToggle(
    private val prefs: SettingsPrefs,
    private val autoGps: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(v: Boolean) {
        // The on-screen switch and the stored preference always receive the same value.
        autoGps.value = v
        prefs.autoUseCurrentLocation = v
    }
}
