package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SettingsPrefs

internal class EnableAppLockAction(
    val prefs: SettingsPrefs,
    val appLock: MutableState<Boolean>,
    val appLockHint: MutableState<String?>,
    val appLockBusy: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Same end state as a successful prompt in AppLockToggle, applied without asking; also clears
     * busy.
     */
    override fun invoke() {
        prefs.appLockEnabled = true
        appLock.value = true
        appLockHint.value = null
        appLockBusy.value = false
    }
}
