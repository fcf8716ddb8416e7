package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.RfqDto
import kotlinx.coroutines.CoroutineScope

/**
 * Declines the quote and reports the outcome through info or error.
 */
internal suspend fun declineRfqQuote(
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
    // Failures are caught here, so busy is reset below on either outcome.
    runCatching { commerce.declineRfqQuote(uuid) }
        .onSuccess {
            info.value = "Quote declined."
            error.value = null
            // Detail reloads only when an RFQ is selected. With none selected, only the messages
            // change.
            selectedUuid.value?.let { loadDetail(scope, busy, commerce, detailFromOpen, inviteCodeInput, detailRfq, error, it) }
        }
        .onFailure { error.value = ApiError.message(it) }
    busy.value = false
}
