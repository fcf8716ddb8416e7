/*
 * Sends a new default disappearing timer to the server through the repository and mirrors the
 * result into Compose state. It raises the busy flag and sets the error scope before the request
 * and clears the busy flag afterwards. On success it stores the seconds locally and in prefs,
 * copies any server hint strings into their states, and clears the error. On failure it builds a
 * combined error message.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.data.api.ApiError

/**
 * Saves the default disappearing timer. On success updates local state and prefs and applies any
 * hints returned by the server; on failure sets a scoped privacy error.
 */
internal suspend fun saveDefaultDisappearingTimer(
  defaultDisappearBusy: MutableState<Boolean>,
  privacyErrorScope: MutableState<String?>,
  repo: ChatRepository,
  secs: Int,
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
  // runCatching captures any exception from updatePrivacy, so the busy reset at the end runs after
  // either outcome.
  defaultDisappearBusy.value = true
  // The scope is set before the call and is cleared only on success, so after a failure it still
  // reads "disappearing".
  privacyErrorScope.value = "disappearing"
  runCatching {
        repo.updatePrivacy(defaultDisappearingSeconds = secs)
      }
      .onSuccess { dto ->
        defaultDisappear.value = secs
        // The timer is stored locally and in prefs only once the server call has returned without
        // throwing.
        prefs.defaultDisappearingSeconds = secs
        // Clearing the pending value shows that no unsaved choice remains.
        pendingDefaultDisappear.value = null
        // Server-provided hints only replace the current ones when present.
        dto?.defaultDisappearingHint?.let { defaultDisappearHint.value = it }
        dto?.defaultDisappearingGroupHint?.let { defaultDisappearGroupHint.value = it }
        dto?.defaultDisappearingEmptyHint?.let { defaultDisappearEmptyHint.value = it }
        dto?.disappearingNewOnlyHonesty?.let { disappearNewOnlyHonesty.value = it }
        dto?.disappearingMetaHonesty?.let { disappearMetaHonesty.value = it }
        dto?.disappearingInstantWipeHonesty?.let { disappearInstantWipeHonesty.value = it }
        dto?.defaultDisappearingRetryHint?.let { defaultDisappearRetryHint.value = it }
        dto?.defaultDisappearingDismissHint?.let { defaultDisappearDismissHint.value = it }
        dto?.disappearingMetaEnforceHonesty?.let { disappearMetaEnforceHonesty.value = it }
        dto?.disappearingTimerAppliedHonesty?.let { disappearTimerAppliedHonesty.value = it }
        dto?.disappearingSyncSuccessHonesty?.let { disappearSyncSuccessHonesty.value = it }
        privacyError.value = null
        privacyErrorScope.value = null
      }
      .onFailure { e ->
          privacyError.value =
        listOfNotNull(
                ApiError.message(e),
                defaultDisappearErrorHint.value
                    ?: "Could not save default disappearing timer. Check connection and Retry or Dismiss — local preview may differ until sync succeeds.",
            )
            .joinToString(" · ")
        privacyErrorScope.value = "disappearing"
      }
  defaultDisappearBusy.value = false
}
