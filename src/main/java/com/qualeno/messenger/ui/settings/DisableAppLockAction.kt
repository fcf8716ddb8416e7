/*
 * Turns app lock off by saving the preference and resetting the lock state, hint, busy flag and
 * open confirmation together.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SettingsPrefs

internal class DisableAppLockAction(
    private val prefs: SettingsPrefs,
    private val appLock: MutableState<Boolean>,
    private val appLockHint: MutableState<String?>,
    private val appLockBusy: MutableState<Boolean>,
    private val confirmDisableAppLock: MutableState<Boolean>,
) {
    operator fun invoke() {
        // The stored setting is written before the on-screen state.
        prefs.appLockEnabled = false
        appLock.value = false
        appLockHint.value = null
        appLockBusy.value = false
        confirmDisableAppLock.value = false
    }
}
