package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.RfqDto
import kotlinx.coroutines.CoroutineScope

internal suspend fun withdrawRfqQuote(
    busy: MutableState<Boolean>,
    commerce: CommerceRepository,
    uuid: String,
    info: MutableState<String?>,
    error: MutableState<String?>,
    selectedUuid: MutableState<String?>,
    scope: CoroutineScope,
    detailFromOpen: MutableState<Boolean>,
    inviteCodeInput: MutableState<String>,
    detailRfq: MutableState<RfqDto?>,
) {
    busy.value = true
    // Failures are caught, so the busy flag is cleared below whether the withdrawal succeeds or
    // not.
    runCatching { commerce.withdrawRfqQuote(uuid) }
        .onSuccess {
            info.value = "Quote withdrawn."
            // Clears an earlier failure so it doesn't sit beside the success message.
            error.value = null
            // Refreshes the selected RFQ's detail. This is skipped when nothing is selected.
            selectedUuid.value?.let { loadDetail(scope, busy, commerce, detailFromOpen, inviteCodeInput, detailRfq, error, it) }
        }
        .onFailure { error.value = ApiError.message(it) }
    busy.value = false
}
