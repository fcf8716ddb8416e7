package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import androidx.fragment.app.FragmentActivity
import com.qualeno.messenger.data.AppLockPolicy
import com.qualeno.messenger.data.SettingsPrefs

/**
 * Enabling app lock requires a successful biometric or device PIN confirmation;
 * disabling asks for confirmation first.
 */
internal class AppLockToggle(
    val activity: FragmentActivity?,
    val appLockBusy: MutableState<Boolean>,
    val appLockHint: MutableState<String?>,
    val appLockEnableHonesty: MutableState<String?>,
    val prefs: SettingsPrefs,
    val appLock: MutableState<Boolean>,
    val confirmDisableAppLock: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        if (appLockBusy.value) return // a prompt is already in flight; ignore the tap
        val host = activity
        // Without a FragmentActivity there is no host for the prompt.
        if (host == null) {
            appLockHint.value = AppLockPolicy.unavailableError(); return
        }
        if (it) {
            // A non-null message means biometric or device PIN can't be used now, so it is shown
            // instead of prompting.
            BiometricUnlock.availabilityMessage(host)?.let {
                appLockHint.value = it; return
            }
            // Set before the prompt so repeat taps return early; each of the three callbacks
            // clears it, and onCancel leaves the hint and lock unchanged.
            appLockBusy.value = true
            BiometricUnlock.request(
                host,
                "Enable app lock",
                "Confirm with biometric or device PIN",
                // Stored honesty note if present, otherwise the default one.
                listOfNotNull(
                    AppLockPolicy.enableDescription(),
                    appLockEnableHonesty.value ?: AppLockPolicy.enableHonesty(),
                ).joinToString(" "),
                onSuccess = { EnableAppLockAction(prefs, appLock, appLockHint, appLockBusy)() },
                onError = {
                    appLockHint.value = it
                    appLockBusy.value = false
                },
                onCancel = { appLockBusy.value = false },
            )
        } else {
            // Turning the switch off changes nothing yet; it only raises the disable confirmation.
            confirmDisableAppLock.value = true
        }
    }
}
