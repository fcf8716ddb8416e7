/*
 * Sends a read-receipts privacy change through the repository and mirrors the outcome into Compose
 * state. Busy and the error scope are set before the call, and busy is cleared last on every path
 * that is not cancelled. On success the wanted value goes to both the UI state and prefs, the
 * pending value is cleared, and each non-null text in the result replaces its matching state,
 * while absent texts keep their old value. On failure the repository error and the current error
 * hint are joined into one message.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.data.api.ApiError
import kotlin.coroutines.cancellation.CancellationException

suspend fun setReadReceiptsPrivacy(
    privacyBusy: MutableState<Boolean>,
    privacyErrorScope: MutableState<String?>,
    repo: ChatRepository,
    want: Boolean,
    prefs: SettingsPrefs,
    readReceipts: MutableState<Boolean>,
    pendingReadReceipts: MutableState<Boolean?>,
    readReceiptsHint: MutableState<String?>,
    readReceiptsHistoryHonesty: MutableState<String?>,
    readReceiptsEmptyHint: MutableState<String?>,
    readReceiptsEnableHonesty: MutableState<String?>,
    readReceiptsDisableHonesty: MutableState<String?>,
    readReceiptsMetaHonesty: MutableState<String?>,
    readReceiptsDeliveredHonesty: MutableState<String?>,
    readReceiptsRetryHint: MutableState<String?>,
    readReceiptsDismissHint: MutableState<String?>,
    readReceiptsEnforceHonesty: MutableState<String?>,
    readReceiptsMutualHonesty: MutableState<String?>,
    readReceiptsMetaEnforceHonesty: MutableState<String?>,
    readReceiptsPrivacyAppliedHonesty: MutableState<String?>,
    readReceiptsSyncSuccessHonesty: MutableState<String?>,
    privacyError: MutableState<String?>,
    readReceiptsErrorHint: MutableState<String?>,
) {
    privacyBusy.value = true
    // The scope is set before the call so that an error raised while busy is tied to read
    // receipts; only the success branch clears it again.
    privacyErrorScope.value = "read_receipts"
    // runCatching catches every throwable, so a failed call ends in the error branch and busy is
    // still reset at the end; a cancelled call resets busy and rethrows the cancellation.
    val r = runCatching { repo.updatePrivacy(want) }
    r.exceptionOrNull()?.let {
        if (it is CancellationException) {
            privacyBusy.value = false
            throw it
        }
    }
    // At most one of the success and failure branches runs, because a result holds either a value
    // or an exception.
    if (r.isSuccess) {
        // The result is read with safe calls, so a null result still saves the wanted value and
        // only leaves every text unchanged.
        val dto = r.getOrNull()
        readReceipts.value = want
        prefs.readReceipts = want
        // The pending value is reset only here, so on failure it keeps whatever it held.
        pendingReadReceipts.value = null
        dto?.readReceiptsHint?.let { readReceiptsHint.value = it }
        dto?.readReceiptsHistoryHonesty?.let { readReceiptsHistoryHonesty.value = it }
        dto?.readReceiptsEmptyHint?.let { readReceiptsEmptyHint.value = it }
        dto?.readReceiptsEnableHonesty?.let { readReceiptsEnableHonesty.value = it }
        dto?.readReceiptsDisableHonesty?.let { readReceiptsDisableHonesty.value = it }
        dto?.readReceiptsMetaHonesty?.let { readReceiptsMetaHonesty.value = it }
        dto?.readReceiptsDeliveredHonesty?.let { readReceiptsDeliveredHonesty.value = it }
        dto?.readReceiptsRetryHint?.let { readReceiptsRetryHint.value = it }
        dto?.readReceiptsDismissHint?.let { readReceiptsDismissHint.value = it }
        dto?.readReceiptsEnforceHonesty?.let { readReceiptsEnforceHonesty.value = it }
        dto?.readReceiptsMutualHonesty?.let { readReceiptsMutualHonesty.value = it }
        dto?.readReceiptsMetaEnforceHonesty?.let { readReceiptsMetaEnforceHonesty.value = it }
        dto?.readReceiptsPrivacyAppliedHonesty?.let { readReceiptsPrivacyAppliedHonesty.value = it }
        dto?.readReceiptsSyncSuccessHonesty?.let { readReceiptsSyncSuccessHonesty.value = it }
        privacyError.value = null
        privacyErrorScope.value = null
    }
    val e = r.exceptionOrNull()
    if (e != null) {
        // For example, the parts "Timeout" and "Retry later" give "Timeout · Retry later"; a null
        // part is dropped, so a single part appears without the separator.
        privacyError.value = listOfNotNull(
            ApiError.message(e),
            readReceiptsErrorHint.value,
        ).joinToString(" · ")
        // The scope is assigned again because other code may have changed it while this function
        // was suspended in the call.
        privacyErrorScope.value = "read_receipts"
    }
    privacyBusy.value = false
}
