/*
 * Handles confirming the Appear offline dialog. It closes the dialog, marks the change as pending,
 * and then either saves it through the chat repository in a coroutine or, when there is no
 * repository, applies it locally at once. During a remote save it sets shared busy and error-scope
 * states that name this control. On success it updates the local flag, the stored preference and
 * any hint strings the response supplies. On failure it builds a combined error message, and after
 * either outcome it clears the busy flags.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.data.api.ApiError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Implements a no-argument function so it can be passed wherever a Unit callback is expected, and
 * every state it changes is supplied by the caller.
 */
internal class AppearOfflineConfirmAction(
    private val chat: ChatRepository?,
    private val confirmAppearOffline: MutableState<Boolean>,
    private val pendingAppearOffline: MutableState<Boolean?>,
    private val scope: CoroutineScope,
    private val privacyBusy: MutableState<Boolean>,
    private val privacyAudienceBusyKey: MutableState<String?>,
    private val privacyErrorScope: MutableState<String?>,
    private val prefs: SettingsPrefs,
    private val hideOnline: MutableState<Boolean>,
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
) : () -> Unit {
    override fun invoke() {
        confirmAppearOffline.value = false
        // Set before any result arrives, and reset to null only on success or on the local apply,
        // so after a failed save it stays true.
        pendingAppearOffline.value = true
        // Copies the nullable property into a local so the smart cast still holds inside the
        // launched coroutine.
        val c = chat
        if (c != null) {
            scope.launch {
                privacyBusy.value = true
                privacyAudienceBusyKey.value = "appear_offline"
                // Tags any error with this control before the call, then success clears the tag
                // and failure sets it again.
                privacyErrorScope.value = "appear_offline"
                // runCatching sends any exception thrown by updatePrivacy to the failure branch
                // instead of ending the coroutine.
                runCatching {
                    c.updatePrivacy(appearOffline = true)
                }.onSuccess { dto ->
                    hideOnline.value = true
                    prefs.hideOnlineStatus = true
                    pendingAppearOffline.value = null
                    // Each hint replaces the current value only when both the response and that
                    // field are non-null; otherwise the earlier text is kept.
                    dto?.lastSeenHint?.let { lastSeenHint.value = it }
                    dto?.appearOfflineHonesty?.let { appearOfflineHonesty.value = it }
                    dto?.appearOfflineEnableHonesty?.let { appearOfflineEnableHonesty.value = it }
                    dto?.appearOfflineDisableHonesty?.let { appearOfflineDisableHonesty.value = it }
                    dto?.appearOfflineRetryHint?.let { appearOfflineRetryHint.value = it }
                    dto?.appearOfflineDismissHint?.let { appearOfflineDismissHint.value = it }
                    dto?.appearOfflineMetaHonesty?.let { appearOfflineMetaHonesty.value = it }
                    dto?.appearOfflineMetaEnforceHonesty?.let { appearOfflineMetaEnforceHonesty.value = it }
                    dto?.appearOfflinePrivacyAppliedHonesty?.let { appearOfflinePrivacyAppliedHonesty.value = it }
                    dto?.appearOfflineSyncSuccessHonesty?.let { appearOfflineSyncSuccessHonesty.value = it }
                    dto?.lastSeenMetaHonesty?.let { lastSeenMetaHonesty.value = it }
                    privacyError.value = null
                    privacyErrorScope.value = null
                }.onFailure { e ->
                    privacyError.value =
                        listOfNotNull(
                            ApiError.message(e),
                            appearOfflineErrorHint.value
                                ?: "Could not save Appear offline. Check connection and Retry or Dismiss \u2014 privacy is not applied until save succeeds.",
                        )
                            .joinToString(" · ")
                    // The message joins the API text with the stored hint or the default text, as
                    // in "Timeout · Could not save…", and a null API text leaves only the hint.
                    privacyErrorScope.value = "appear_offline"
                }
                // Runs after both branches, so the label and the busy key reset whatever the
                // outcome.
                privacyBusy.value = false
                privacyAudienceBusyKey.value = null
            }
        } else {
            // No repository: apply the setting locally only.
            hideOnline.value = true
            prefs.hideOnlineStatus = true
            pendingAppearOffline.value = null
        }
    }
}
