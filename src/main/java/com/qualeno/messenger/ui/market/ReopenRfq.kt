package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.RfqDto

internal suspend fun reopenRfq(
    busy: MutableState<Boolean>,
    commerce: CommerceRepository,
    uuid: String,
    detailRfq: MutableState<RfqDto?>,
    info: MutableState<String?>,
    error: MutableState<String?>,
) {
    busy.value = true
    runCatching { commerce.reopenRfq(uuid) }
        .onSuccess {
            // Falls back to the detail already shown when the response omits rfq.
            detailRfq.value = it.rfq ?: detailRfq.value
            info.value = "RFQ reopened."
            // Clears an earlier failure so it doesn't sit beside the success message.
            error.value = null
        }
        .onFailure { error.value = ApiError.message(it) }
    busy.value = false
}
