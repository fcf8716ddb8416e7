package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.RfqDto

internal suspend fun cancelRfq(
    busy: MutableState<Boolean>,
    commerce: CommerceRepository,
    uuid: String,
    detailRfq: MutableState<RfqDto?>,
    info: MutableState<String?>,
    error: MutableState<String?>,
) {
    busy.value = true
    // A caught failure still reaches the busy reset below.
    runCatching { commerce.cancelRfq(uuid) }
        .onSuccess {
            // Keeps the current detail when the response carries no rfq, so a shown RFQ isn't
            // cleared.
            detailRfq.value = it.rfq ?: detailRfq.value
            info.value = "RFQ cancelled."
            error.value = null
        }
        .onFailure { error.value = ApiError.message(it) }
    busy.value = false
}
