/*
 * Reacts to a tap on the app lock switch by reading appLock and branching on it. When the lock is
 * off, it checks biometric availability, sets appLockBusy and opens a prompt. The prompt's error
 * and cancel callbacks clear the busy flag, and success runs EnableAppLockAction. When the lock is
 * on, it only raises confirmDisableAppLock.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import androidx.fragment.app.FragmentActivity
import com.qualeno.messenger.data.AppLockPolicy
import com.qualeno.messenger.data.SettingsPrefs

/** Toggles app lock: enabling asks for biometric confirmation, disabling asks the user to confirm first. */
internal class AppLockEnableAction(private val activity: FragmentActivity?, private val appLockHint: MutableState<String?>, private val appLock: MutableState<Boolean>, private val appLockBusy: MutableState<Boolean>, private val appLockEnableHonesty: MutableState<String?>, private val prefs: SettingsPrefs, private val confirmDisableAppLock: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        val onEnabled: () -> Unit = { EnableAppLockAction(prefs, appLock, appLockHint, appLockBusy)() }

        // Clears any stale hint so that only the outcome of this tap is shown.
        appLockHint.value = null
        if (!appLock.value) {
            val act = activity ?: return
            // A non-null message means the prompt can't run, so it becomes the hint and
            // appLockBusy stays false.
            BiometricUnlock.availabilityMessage(act)?.let { msg ->
                appLockHint.value = msg
                return
            }
            // PickerTimeoutOpener checks this flag, so the timeout picker can't open while the
            // prompt is up.
            appLockBusy.value = true
            BiometricUnlock.request(
                act,
                "Enable app lock",
                "Confirm with biometric or device PIN",
                listOfNotNull(
                    AppLockPolicy.enableDescription(),
                    appLockEnableHonesty.value ?: AppLockPolicy.enableHonesty(),
                ).joinToString(" "),
                onSuccess = onEnabled,
                onError = { msg ->
                    appLockHint.value = msg
                    appLockBusy.value = false
                },
                onCancel = { appLockBusy.value = false },
            )
        } else {
            // appLock itself is left unchanged here.
            confirmDisableAppLock.value = true
        }
    }
}
