/*
 * Saves the wanted default disappearing timer through the repository and mirrors the outcome into
 * Compose state. The busy flag is raised for the duration of the call. On success the value goes
 * to both state and prefs, the pending value is cleared, and each hint the server returned
 * replaces its shown text. On failure the local value stays unchanged and an error message is
 * shown under the "disappearing" scope.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.data.api.ApiError
import kotlinx.coroutines.CoroutineScope

/** Saves the default disappearing timer on the server and applies the hints it returns. */
private suspend fun CoroutineScope.saveDefaultDisappearing(
    defaultDisappearBusy: MutableState<Boolean>,
    privacyErrorScope: MutableState<String?>,
    repo: ChatRepository,
    want: Int,
    prefs: SettingsPrefs,
    defaultDisappear: MutableState<Int>,
    pendingDefaultDisappear: MutableState<Int?>,
    defaultDisappearHint: MutableState<String?>,
    defaultDisappearGroupHint: MutableState<String?>,
    defaultDisappearEmptyHint: MutableState<String?>,
    disappearNewOnlyHonesty: MutableState<String?>,
    disappearMetaHonesty: MutableState<String?>,
    disappearInstantWipeHonesty: MutableState<String?>,
    defaultDisappearRetryHint: MutableState<String?>,
    defaultDisappearDismissHint: MutableState<String?>,
    disappearMetaEnforceHonesty: MutableState<String?>,
    disappearTimerAppliedHonesty: MutableState<String?>,
    disappearSyncSuccessHonesty: MutableState<String?>,
    privacyError: MutableState<String?>,
    defaultDisappearErrorHint: MutableState<String?>,
) {
    defaultDisappearBusy.value = true
    // Set before the call so that any error shown while saving belongs to the disappearing
    // setting.
    privacyErrorScope.value = "disappearing"
    runCatching {
        repo.updatePrivacy(defaultDisappearingSeconds = want)
    }.onSuccess { privacy ->
        defaultDisappear.value = want
        // Persisted only after the repository call succeeds, so prefs hold no value the server
        // rejected.
        prefs.defaultDisappearingSeconds = want
        // A null pending value means no change is still waiting to sync.
        pendingDefaultDisappear.value = null
        // Privacy may be null, and each hint is overwritten only when the server sent it;
        // otherwise the previous text stays.
        privacy?.defaultDisappearingHint?.let { defaultDisappearHint.value = it }
        privacy?.defaultDisappearingGroupHint?.let { defaultDisappearGroupHint.value = it }
        privacy?.defaultDisappearingEmptyHint?.let { defaultDisappearEmptyHint.value = it }
        privacy?.disappearingNewOnlyHonesty?.let { disappearNewOnlyHonesty.value = it }
        privacy?.disappearingMetaHonesty?.let { disappearMetaHonesty.value = it }
        privacy?.disappearingInstantWipeHonesty?.let { disappearInstantWipeHonesty.value = it }
        privacy?.defaultDisappearingRetryHint?.let { defaultDisappearRetryHint.value = it }
        privacy?.defaultDisappearingDismissHint?.let { defaultDisappearDismissHint.value = it }
        privacy?.disappearingMetaEnforceHonesty?.let { disappearMetaEnforceHonesty.value = it }
        privacy?.disappearingTimerAppliedHonesty?.let { disappearTimerAppliedHonesty.value = it }
        privacy?.disappearingSyncSuccessHonesty?.let { disappearSyncSuccessHonesty.value = it }
        privacyError.value = null
        privacyErrorScope.value = null
    }.onFailure { e ->
        val retryHint = defaultDisappearErrorHint.value ?: "Could not save default disappearing timer. Check connection and Retry or Dismiss — local preview may differ until sync succeeds."
        // If ApiError.message gives null, only the retry hint is shown; otherwise both are joined
        // with " · ".
        privacyError.value = listOfNotNull(
            ApiError.message(e),
            retryHint,
        ).joinToString(" · ")
        privacyErrorScope.value = "disappearing"
    }
    // Reached after either branch because runCatching absorbs the exception, so a failed save does
    // not leave the busy flag set.
    defaultDisappearBusy.value = false
}
