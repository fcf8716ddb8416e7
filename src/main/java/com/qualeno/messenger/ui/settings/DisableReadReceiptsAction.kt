/*
 * Turns read receipts off after the user confirms, as a function object the settings UI can call
 * directly. Calling it closes the confirmation and marks the change as pending. With a repository,
 * it launches a coroutine that saves the setting remotely; the outcome then sets the local toggle,
 * the stored preference, server-supplied texts and the privacy error fields. All of these fields
 * are Compose states passed in by the caller, so each write reaches every composable that reads
 * the same state object.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.data.api.ApiError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Confirm action for turning off read receipts. With a repository the change is
 * saved remotely and the local toggle only flips once the save succeeds; without
 * one the change is applied locally right away.
 */
internal class DisableReadReceiptsAction(
    val chat: ChatRepository?,
    val confirmDisableReadReceiptsState: MutableState<Boolean>,
    val pendingReadReceiptsState: MutableState<Boolean?>,
    val scope: CoroutineScope,
    val privacyBusyState: MutableState<Boolean>,
    val privacyErrorScopeState: MutableState<String?>,
    val prefs: SettingsPrefs,
    val readReceiptsState: MutableState<Boolean>,
    val readReceiptsHintState: MutableState<String>,
    val readReceiptsHistoryHonestyState: MutableState<String>,
    val readReceiptsEmptyHintState: MutableState<String>,
    val readReceiptsDisableHonestyState: MutableState<String>,
    val readReceiptsMetaHonestyState: MutableState<String>,
    val readReceiptsDeliveredHonestyState: MutableState<String>,
    val readReceiptsRetryHintState: MutableState<String>,
    val readReceiptsDismissHintState: MutableState<String>,
    val readReceiptsEnforceHonestyState: MutableState<String>,
    val readReceiptsMutualHonestyState: MutableState<String>,
    val readReceiptsMetaEnforceHonestyState: MutableState<String>,
    val readReceiptsPrivacyAppliedHonestyState: MutableState<String>,
    val readReceiptsSyncSuccessHonestyState: MutableState<String>,
    val privacyErrorState: MutableState<String?>,
    val readReceiptsErrorHintState: MutableState<String?>,
) : () -> Unit {
        /**
         * Each delegated property reads and writes the `value` of the state passed to the
         * constructor, so assigning one here updates the caller's shared state.
         */
        private var pending: Boolean? by pendingReadReceiptsState
        private var privacyBusy: Boolean by privacyBusyState
        private var privacyErrorScope: String? by privacyErrorScopeState
        private var privacyError: String? by privacyErrorState
        private var readReceipts: Boolean by readReceiptsState
        private var readReceiptsHint: String by readReceiptsHintState
        private var readReceiptsHistoryHonesty: String by readReceiptsHistoryHonestyState
        private var readReceiptsEmptyHint: String by readReceiptsEmptyHintState
        private var readReceiptsDisableHonesty: String by readReceiptsDisableHonestyState
        private var readReceiptsMetaHonesty: String by readReceiptsMetaHonestyState
        private var readReceiptsDeliveredHonesty: String by readReceiptsDeliveredHonestyState
        private var readReceiptsRetryHint: String by readReceiptsRetryHintState
        private var readReceiptsDismissHint: String by readReceiptsDismissHintState
        private var readReceiptsEnforceHonesty: String by readReceiptsEnforceHonestyState
        private var readReceiptsMutualHonesty: String by readReceiptsMutualHonestyState
        private var readReceiptsMetaEnforceHonesty: String by readReceiptsMetaEnforceHonestyState
        private var readReceiptsPrivacyAppliedHonesty: String by readReceiptsPrivacyAppliedHonestyState
        private var readReceiptsSyncSuccessHonesty: String by readReceiptsSyncSuccessHonestyState
        /**
         * This value is only read, never written. When it is non-null, it replaces the built-in
         * fallback text in the failure message.
         */
        private val readReceiptsErrorHint: String? by readReceiptsErrorHintState

        /**
         * Runs on the caller's thread up to `launch`; the remote save and all result handling
         * happen later inside `scope`, so `invoke` returns before the outcome is known.
         */
        override fun invoke() {
            confirmDisableReadReceiptsState.value = false
            // False means a disable was requested but not yet confirmed. It becomes null only
            // after a successful save or the local path, and a failed save leaves it false.
            pending = false
            val repo = chat
            if (repo != null) {
                scope.launch {
                    privacyBusy = true
                    // The scope is set before the call so the busy state and any error can be tied
                    // to read receipts. Success clears it and failure sets it again.
                    privacyErrorScope = "read_receipts"
                    runCatching { repo.updatePrivacy(false) }
                        .onSuccess { dto ->
                            readReceipts = false
                            // The stored preference is written only on success. A failed save
                            // leaves both the toggle and the persisted value at their previous
                            // setting.
                            prefs.readReceipts = false
                            pending = null
                            // Server-provided copy replaces the local text only when present.
                            dto?.readReceiptsHint?.let { readReceiptsHint = it }
                            // Because `dto` is nullable, a null response leaves every text
                            // unchanged, and each field is applied on its own, so a partial
                            // response updates only the texts it carries.
                            dto?.readReceiptsHistoryHonesty?.let {
                                readReceiptsHistoryHonesty = it
                            }
                            dto?.readReceiptsEmptyHint?.let {
                                readReceiptsEmptyHint = it
                            }
                            dto?.readReceiptsDisableHonesty?.let {
                                readReceiptsDisableHonesty = it
                            }
                            dto?.readReceiptsMetaHonesty?.let {
                                readReceiptsMetaHonesty = it
                            }
                            dto?.readReceiptsDeliveredHonesty?.let {
                                readReceiptsDeliveredHonesty = it
                            }
                            dto?.readReceiptsRetryHint?.let {
                                readReceiptsRetryHint = it
                            }
                            dto?.readReceiptsDismissHint?.let {
                                readReceiptsDismissHint = it
                            }
                            dto?.readReceiptsEnforceHonesty?.let {
                                readReceiptsEnforceHonesty = it
                            }
                            dto?.readReceiptsMutualHonesty?.let {
                                readReceiptsMutualHonesty = it
                            }
                            dto?.readReceiptsMetaEnforceHonesty?.let {
                                readReceiptsMetaEnforceHonesty = it
                            }
                            dto?.readReceiptsPrivacyAppliedHonesty?.let {
                                readReceiptsPrivacyAppliedHonesty = it
                            }
                            dto?.readReceiptsSyncSuccessHonesty?.let {
                                readReceiptsSyncSuccessHonesty = it
                            }
                            // A successful save clears any earlier read-receipt error, including
                            // one left by a previous failed attempt.
                            privacyError = null
                            privacyErrorScope = null
                        }
                        .onFailure { e ->
                            privacyError =
                                listOfNotNull(
                                    ApiError.message(e),
                                    readReceiptsErrorHint
                                        ?: "Could not save read receipts. Check connection and Retry or Dismiss — privacy is not applied until save succeeds.",
                                ).joinToString(" · ")
                            // The message joins the non-null parts with " · ". For example, if
                            // `ApiError.message(e)` gives "Timeout" and no hint is set, the result
                            // is "Timeout · Could not save read receipts…". If that call yields
                            // null, only the hint or fallback text remains.
                            privacyErrorScope = "read_receipts"
                        }
                    // Runs after either outcome, because `runCatching` captures the exception
                    // instead of letting it leave the coroutine.
                    privacyBusy = false
                }
            } else {
                // The local path applies the same toggle, preference and pending changes as a
                // successful save, at once, without touching server texts or error fields.
                readReceipts = false
                prefs.readReceipts = false
                pending = null
            }
        }
}
