/*
 * A settings switch for read receipts that saves locally when there is no chat repository and
 * otherwise through chat.updatePrivacy. Turning receipts off from an on state does not save; it
 * only raises confirmDisableReadReceipts for a confirmation step. A remote save runs in the given
 * scope and holds privacyBusy for its length, so the switch is disabled and repeat taps are
 * ignored. On success it commits the value to state and prefs and copies any hint strings from the
 * response. On failure the shown value stays as it was and an error message is built.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.data.api.ApiError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun PrivacyReadReceiptsToggle(
    chat: ChatRepository?,
    privacyBusy: MutableState<Boolean>,
    readReceipts: MutableState<Boolean>,
    confirmDisableReadReceipts: MutableState<Boolean>,
    pendingReadReceipts: MutableState<Boolean?>,
    scope: CoroutineScope,
    privacyErrorScope: MutableState<String?>,
    prefs: SettingsPrefs,
    readReceiptsHint: MutableState<String?>,
    readReceiptsHistoryHonesty: MutableState<String?>,
    readReceiptsEmptyHint: MutableState<String?>,
    readReceiptsEnableHonesty: MutableState<String?>,
    readReceiptsDisableHonesty: MutableState<String?>,
    readReceiptsMetaHonesty: MutableState<String?>,
    readReceiptsDeliveredHonesty: MutableState<String?>,
    readReceiptsRetryHint: MutableState<String?>,
    readReceiptsDismissHint: MutableState<String?>,
    readReceiptsSaveBusyHint: MutableState<String?>,
    readReceiptsEnforceHonesty: MutableState<String?>,
    readReceiptsMutualHonesty: MutableState<String?>,
    readReceiptsMetaEnforceHonesty: MutableState<String?>,
    readReceiptsPrivacyAppliedHonesty: MutableState<String?>,
    readReceiptsSyncSuccessHonesty: MutableState<String?>,
    privacyError: MutableState<String?>,
    readReceiptsErrorHint: MutableState<String?>,
    column: ColumnScope,
) {
    Switch(
        checked = readReceipts.value,
        enabled = !privacyBusy.value,
        onCheckedChange = { want ->
            if (privacyBusy.value) return@Switch
            if (!want && readReceipts.value) {
                // Only an on-to-off change takes this path, and readReceipts is left untouched, so
                // the switch stays on until the confirmation acts.
                confirmDisableReadReceipts.value = true
            } else {
                // Records the requested value while it is being applied. It is cleared on success
                // or in the local path, but left set if the save fails.
                pendingReadReceipts.value = want
                // With no repository, the change is applied at once to state and prefs, with no
                // network call.
                if (chat == null) {
                    readReceipts.value = want
                    prefs.readReceipts = want
                    pendingReadReceipts.value = null
                } else {
                    scope.launch {
                        // Busy is set inside the coroutine, so it is raised only once the launched
                        // work starts.
                        privacyBusy.value = true
                        // Tags any error from this save as belonging to the read receipts setting.
                        privacyErrorScope.value = "read_receipts"
                        runCatching { chat.updatePrivacy(readReceipts = want) }
                            .onSuccess { saved ->
                                readReceipts.value = want
                                // Prefs are written only after the call returns without throwing,
                                // so the stored value follows the saved one.
                                prefs.readReceipts = want
                                pendingReadReceipts.value = null
                                // Each hint is replaced only when the response gives a non-null
                                // value. A null response skips them all and keeps the previous
                                // texts.
                                saved?.readReceiptsHint?.let { readReceiptsHint.value = it }
                                saved?.readReceiptsHistoryHonesty?.let { readReceiptsHistoryHonesty.value = it }
                                saved?.readReceiptsEmptyHint?.let { readReceiptsEmptyHint.value = it }
                                saved?.readReceiptsEnableHonesty?.let { readReceiptsEnableHonesty.value = it }
                                saved?.readReceiptsDisableHonesty?.let { readReceiptsDisableHonesty.value = it }
                                saved?.readReceiptsMetaHonesty?.let { readReceiptsMetaHonesty.value = it }
                                saved?.readReceiptsDeliveredHonesty?.let { readReceiptsDeliveredHonesty.value = it }
                                saved?.readReceiptsRetryHint?.let { readReceiptsRetryHint.value = it }
                                saved?.readReceiptsDismissHint?.let { readReceiptsDismissHint.value = it }
                                saved?.readReceiptsSaveBusyHint?.let { readReceiptsSaveBusyHint.value = it }
                                saved?.readReceiptsEnforceHonesty?.let { readReceiptsEnforceHonesty.value = it }
                                saved?.readReceiptsMutualHonesty?.let { readReceiptsMutualHonesty.value = it }
                                saved?.readReceiptsMetaEnforceHonesty?.let { readReceiptsMetaEnforceHonesty.value = it }
                                saved?.readReceiptsPrivacyAppliedHonesty?.let { readReceiptsPrivacyAppliedHonesty.value = it }
                                saved?.readReceiptsSyncSuccessHonesty?.let { readReceiptsSyncSuccessHonesty.value = it }
                                // Clears any earlier failure message and its scope.
                                privacyError.value = null
                                privacyErrorScope.value = null
                            }
                            .onFailure { e ->
                                privacyError.value =
                                    listOfNotNull(
                                        ApiError.message(e),
                                        readReceiptsErrorHint.value
                                            ?: "Could not save read receipts. Check connection and Retry or Dismiss — privacy is not applied until save succeeds.",
                                    ).joinToString(" · ")
                                privacyErrorScope.value = "read_receipts"
                            }
                        // Reached after either branch, because runCatching keeps the exception
                        // from propagating. This re-enables the switch.
                        privacyBusy.value = false
                    }
                }
            }
        },
    )
}
