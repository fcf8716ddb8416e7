/*
 * Turns off app lock only after a biometric or device-credential prompt succeeds. It shares
 * Compose state with the settings screen: a busy flag, an error hint and the confirm-dialog flag.
 * On success it passes that same state to DisableAppLockAction and then records an unlock with
 * BiometricSessionGate.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import androidx.fragment.app.FragmentActivity
import com.qualeno.messenger.data.AppLockPolicy
import com.qualeno.messenger.data.SettingsPrefs

internal class BiometricDisableAction(
    private val activity: FragmentActivity?,
    private val appLockHint: MutableState<String?>,
    private val confirmDisableAppLock: MutableState<Boolean>,
    private val appLockBusy: MutableState<Boolean>,
    private val prefs: SettingsPrefs,
    private val appLock: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // With no activity the prompt cannot be shown, so the hint shows the unavailable error and
        // the dialog closes; busy is never raised.
        if (activity == null) {
            appLockHint.value = AppLockPolicy.unavailableError()
            confirmDisableAppLock.value = false
        } else {
            // Busy is raised before the request, and here only the error and cancel callbacks
            // lower it.
            appLockBusy.value = true
            BiometricUnlock.request(
                activity = activity,
                title = "Turn off app lock",
                subtitle = "Confirm with biometric or device PIN",
                description = AppLockPolicy.localOnlyHonesty(),
                onSuccess = {
                    DisableAppLockAction(prefs, appLock, appLockHint, appLockBusy, confirmDisableAppLock)()
                    BiometricSessionGate.recordUnlocked()
                },
                onError = {
                    appLockHint.value = it
                    appLockBusy.value = false
                    confirmDisableAppLock.value = false
                },
                onCancel = {
                    appLockBusy.value = false
                    confirmDisableAppLock.value = false
                },
            )
        }
    }
}
