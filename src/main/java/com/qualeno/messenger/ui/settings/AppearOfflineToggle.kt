/*
 * Applies the user's Appear offline choice by saving the privacy setting through the chat
 * repository, or only in local settings when there is no repository. A single call to apply runs
 * the whole flow. It checks the busy flag, asks for confirmation before enabling, records the
 * pending value and launches the save. Compose states passed in are shared with the settings
 * screen. They carry busy and error scope, the confirmed value and the text strings the server
 * returns after a successful save.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.data.api.ApiError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Appear offline toggle: confirm-before-enable, pending sync, honesty copy, Retry/Dismiss. */
internal class AppearOfflineToggle(
    private val chat: ChatRepository?,
    private val column: ColumnScope,
    private val privacyBusy: MutableState<Boolean>,
    private val hideOnline: MutableState<Boolean>,
    private val confirmAppearOffline: MutableState<Boolean>,
    private val pendingAppearOffline: MutableState<Boolean?>,
    private val scope: CoroutineScope,
    private val privacyAudienceBusyKey: MutableState<String?>,
    private val privacyErrorScope: MutableState<String?>,
    private val prefs: SettingsPrefs,
    private val lastSeenHint: MutableState<String?>,
    private val appearOfflineHonesty: MutableState<String?>,
    private val appearOfflineEnableHonesty: MutableState<String?>,
    private val appearOfflineDisableHonesty: MutableState<String?>,
    private val appearOfflineRetryHint: MutableState<String?>,
    private val appearOfflineDismissHint: MutableState<String?>,
    private val appearOfflineMetaHonesty: MutableState<String?>,
    private val appearOfflineMetaEnforceHonesty: MutableState<String?>,
    private val appearOfflinePrivacyAppliedHonesty: MutableState<String?>,
    private val appearOfflineSyncSuccessHonesty: MutableState<String?>,
    private val lastSeenMetaHonesty: MutableState<String?>,
    private val privacyError: MutableState<String?>,
    private val appearOfflineErrorHint: MutableState<String?>,
) {
    /**
     * Turning the setting on from off only raises the confirmation flag, while turning it off or
     * reapplying the current value starts a save right away.
     */
    fun apply(want: Boolean) {
        // While another privacy save is running, the call is ignored rather than queued.
        if (privacyBusy.value) return
        if (want && !hideOnline.value) {
            confirmAppearOffline.value = true
            return
        }
        // The requested value stays pending until a save succeeds. A failed save leaves it set and
        // does not change hideOnline.
        pendingAppearOffline.value = want
        // With no repository, the value is written locally and pending is cleared at once, with no
        // busy state or error handling.
        val repo = chat ?: run {
            hideOnline.value = want
            prefs.hideOnlineStatus = want
            pendingAppearOffline.value = null
            return
        }
        scope.launch {
            // The busy key and error scope tag the running save as this toggle's, so the screen
            // can tell it apart from other privacy controls.
            privacyBusy.value = true
            privacyAudienceBusyKey.value = "appear_offline"
            privacyErrorScope.value = "appear_offline"
            // On failure, the error text joins the ApiError message and the hint, or the built-in
            // fallback, with " · ", leaving out a null message. For example, with a message and no
            // hint, the result reads "message · Could not save…".
            runCatching { repo.updatePrivacy(hideOnlineStatus = want) }
                .onSuccess { dto ->
                    hideOnline.value = want
                    prefs.hideOnlineStatus = want
                    pendingAppearOffline.value = null
                    // Each server string replaces its state only when present, so a null response
                    // or a missing field keeps the earlier text.
                    dto?.lastSeenHint?.let { lastSeenHint.value = it }
                    dto?.appearOfflineHonesty?.let { appearOfflineHonesty.value = it }
                    dto?.appearOfflineEnableHonesty?.let { appearOfflineEnableHonesty.value = it }
                    dto?.appearOfflineDisableHonesty?.let { appearOfflineDisableHonesty.value = it }
                    dto?.appearOfflineRetryHint?.let { appearOfflineRetryHint.value = it }
                    dto?.appearOfflineDismissHint?.let { appearOfflineDismissHint.value = it }
                    dto?.appearOfflineMetaHonesty?.let { appearOfflineMetaHonesty.value = it }
                    dto?.appearOfflineMetaEnforceHonesty?.let {
                        appearOfflineMetaEnforceHonesty.value = it
                    }
                    dto?.appearOfflinePrivacyAppliedHonesty?.let {
                        appearOfflinePrivacyAppliedHonesty.value = it
                    }
                    dto?.appearOfflineSyncSuccessHonesty?.let {
                        appearOfflineSyncSuccessHonesty.value = it
                    }
                    dto?.lastSeenMetaHonesty?.let { lastSeenMetaHonesty.value = it }
                    privacyError.value = null
                    privacyErrorScope.value = null
                }
                .onFailure { e ->
                    privacyError.value = listOfNotNull(
                        ApiError.message(e),
                        appearOfflineErrorHint.value
                            ?: "Could not save Appear offline. Check connection and Retry or Dismiss — privacy is not applied until save succeeds.",
                    ).joinToString(" · ")
                    privacyErrorScope.value = "appear_offline"
                }
            // runCatching absorbs the failure, so the busy flags are cleared after either outcome.
            privacyBusy.value = false
            privacyAudienceBusyKey.value = null
        }
    }
}
