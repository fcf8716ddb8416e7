/*
 * Sends the appear-offline (hide online status) choice to the server and mirrors the outcome into
 * Compose state. submit marks the privacy section busy under the "appear_offline" key and calls
 * repo.updatePrivacy with want. On success it stores want in hideOnline and prefs, then copies
 * each hint string the reply carries. On failure it builds an error line. The busy flag and key
 * are cleared after either branch, and the private one-line helpers each read or write a single
 * MutableState.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.data.api.ApiError

/**
 * want is fixed per instance, so each toggle direction needs its own instance.
 */
internal class PrivacyToggleSubmit(
    private val privacyBusy: MutableState<Boolean>,
    private val privacyAudienceBusyKey: MutableState<String?>,
    private val privacyErrorScope: MutableState<String?>,
    private val repo: ChatRepository,
    private val want: Boolean,
    private val prefs: SettingsPrefs,
    private val hideOnline: MutableState<Boolean>,
    private val pendingAppearOffline: MutableState<Boolean?>,
    private val lastSeenHint: MutableState<String?>,
    private val appearOfflineHonesty: MutableState<String?>,
    private val appearOfflineEnableHonesty: MutableState<String?>,
    private val appearOfflineDisableHonesty: MutableState<String?>,
    private val appearOfflineErrorHint: MutableState<String?>,
    private val appearOfflineRetryHint: MutableState<String?>,
    private val appearOfflineDismissHint: MutableState<String?>,
    private val appearOfflineMetaHonesty: MutableState<String?>,
    private val appearOfflineMetaEnforceHonesty: MutableState<String?>,
    private val appearOfflinePrivacyAppliedHonesty: MutableState<String?>,
    private val appearOfflineSyncSuccessHonesty: MutableState<String?>,
    private val lastSeenMetaHonesty: MutableState<String?>,
    private val privacyError: MutableState<String?>,
) {
    suspend fun submit() {
        setPrivacyBusy(privacyBusy, true)
        setPrivacyAudienceBusyKey(privacyAudienceBusyKey, "appear_offline")
        // The scope is set before the request, cleared on success and set again to the same key on
        // failure.
        setPrivacyErrorScope(privacyErrorScope, "appear_offline")
        // runCatching catches a throw from updatePrivacy, so control always reaches the busy reset
        // at the end rather than leaving the flag stuck.
        runCatching { repo.updatePrivacy(hideOnlineStatus = want) }
            .onSuccess { dto ->
                setHideOnline(hideOnline, want)
                // The choice is persisted to prefs only after the server accepted it, so a failed
                // call leaves both the state and the stored value as they were.
                prefs.hideOnlineStatus = want
                setPendingAppearOffline(pendingAppearOffline, null)
                // dto may be null. Each hint is only overwritten when the reply carries that
                // field, so a missing field keeps the earlier text.
                dto?.lastSeenHint?.let { setLastSeenHint(lastSeenHint, it) }
                dto?.appearOfflineHonesty?.let { setAppearOfflineHonesty(appearOfflineHonesty, it) }
                dto?.appearOfflineEnableHonesty?.let { setAppearOfflineEnableHonesty(appearOfflineEnableHonesty, it) }
                dto?.appearOfflineDisableHonesty?.let { setAppearOfflineDisableHonesty(appearOfflineDisableHonesty, it) }
                dto?.appearOfflineErrorHint?.let { setAppearOfflineErrorHint(appearOfflineErrorHint, it) }
                dto?.appearOfflineRetryHint?.let { setAppearOfflineRetryHint(appearOfflineRetryHint, it) }
                dto?.appearOfflineDismissHint?.let { setAppearOfflineDismissHint(appearOfflineDismissHint, it) }
                dto?.appearOfflineMetaHonesty?.let { setAppearOfflineMetaHonesty(appearOfflineMetaHonesty, it) }
                dto?.appearOfflineMetaEnforceHonesty?.let { setAppearOfflineMetaEnforceHonesty(appearOfflineMetaEnforceHonesty, it) }
                dto?.appearOfflinePrivacyAppliedHonesty?.let { setAppearOfflinePrivacyAppliedHonesty(appearOfflinePrivacyAppliedHonesty, it) }
                dto?.appearOfflineSyncSuccessHonesty?.let { setAppearOfflineSyncSuccessHonesty(appearOfflineSyncSuccessHonesty, it) }
                dto?.lastSeenMetaHonesty?.let { setLastSeenMetaHonesty(lastSeenMetaHonesty, it) }
                // A successful call wipes any error left by an earlier failed attempt.
                setPrivacyError(privacyError, null)
                setPrivacyErrorScope(privacyErrorScope, null)
            }
            .onFailure { e ->
                val base = ApiError.message(e)
                // The hint comes from the state as left by an earlier successful reply, not from
                // this failed one. With message "Timeout" and hint "Try later" the error reads
                // "Timeout · Try later". A null part is dropped, so no stray separator appears.
                val parts = listOfNotNull(base, getAppearOfflineErrorHint(appearOfflineErrorHint))
                setPrivacyError(privacyError, parts.joinToString(" · "))
                setPrivacyErrorScope(privacyErrorScope, "appear_offline")
            }
        // Runs after both branches, releasing the busy flag and the "appear_offline" key set at
        // the start.
        setPrivacyBusy(privacyBusy, false)
        setPrivacyAudienceBusyKey(privacyAudienceBusyKey, null)
    }
}

private fun setPrivacyBusy(s: MutableState<Boolean>, v: Boolean) { s.value = v }
private fun setPrivacyAudienceBusyKey(s: MutableState<String?>, v: String?) { s.value = v }
private fun setHideOnline(s: MutableState<Boolean>, v: Boolean) { s.value = v }
private fun setLastSeenHint(s: MutableState<String?>, v: String?) { s.value = v }
private fun setLastSeenMetaHonesty(s: MutableState<String?>, v: String?) { s.value = v }
private fun setAppearOfflineHonesty(s: MutableState<String?>, v: String?) { s.value = v }
private fun setAppearOfflineEnableHonesty(s: MutableState<String?>, v: String?) { s.value = v }
private fun setAppearOfflineDisableHonesty(s: MutableState<String?>, v: String?) { s.value = v }
private fun setAppearOfflineErrorHint(s: MutableState<String?>, v: String?) { s.value = v }
/**
 * The only getter here. It lets the failure branch append the last known error hint.
 */
private fun getAppearOfflineErrorHint(s: MutableState<String?>): String? = s.value
private fun setAppearOfflineRetryHint(s: MutableState<String?>, v: String?) { s.value = v }
private fun setAppearOfflineDismissHint(s: MutableState<String?>, v: String?) { s.value = v }
private fun setAppearOfflineMetaHonesty(s: MutableState<String?>, v: String?) { s.value = v }
private fun setAppearOfflineMetaEnforceHonesty(s: MutableState<String?>, v: String?) { s.value = v }
private fun setAppearOfflinePrivacyAppliedHonesty(s: MutableState<String?>, v: String?) { s.value = v }
private fun setAppearOfflineSyncSuccessHonesty(s: MutableState<String?>, v: String?) { s.value = v }
