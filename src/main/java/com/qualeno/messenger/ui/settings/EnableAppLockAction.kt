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
     * The end state of a successful enable prompt; also clears busy, and marks this session unlocked
     * (the person just confirmed).
     */
    override fun invoke() {
        prefs.appLockEnabled = true
        appLock.value = true
        appLockHint.value = null
        appLockBusy.value = false
        BiometricSessionGate.recordUnlocked()
    }
}
