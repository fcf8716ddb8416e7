/*
 * Places an order for one RFQ quote through the universal escrow checkout, tagging the body with
 * purpose rfq_order. On success the checkout dialog state is cleared, the message is shown and the
 * selected RFQ's detail is reloaded. Failures go to error through ApiError, and busy is set for
 * the duration of the call.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.RfqDto
import com.qualeno.messenger.data.api.RfqQuoteDto
import com.qualeno.messenger.data.api.UniversalCheckoutBody

import kotlinx.coroutines.CoroutineScope

internal suspend fun rfqCheckoutAction(
    busy: MutableState<Boolean>,
    commerce: CommerceRepository,
    quoteUuid: String,
    checkoutQuote: MutableState<RfqQuoteDto?>,
    checkoutHonesty: MutableState<String?>,
    info: MutableState<String?>,
    error: MutableState<String?>,
    selectedUuid: MutableState<String?>,
    scope: CoroutineScope,
    detailFromOpen: MutableState<Boolean>,
    inviteCodeInput: MutableState<String>,
    detailRfq: MutableState<RfqDto?>,
) {
    busy.value = true
    runCatching {
        commerce.checkout(UniversalCheckoutBody(purpose = "rfq_order", rfqQuoteUuid = quoteUuid))
    }.onSuccess {
        checkoutQuote.value = null
        checkoutHonesty.value = null
        info.value = it.message ?: "Order placed via escrow checkout."
        error.value = null
        // When selectedUuid is null, the detail reload is skipped and only the messages change.
        selectedUuid.value?.let { u ->
            loadDetail(scope, busy, commerce, detailFromOpen, inviteCodeInput, detailRfq, error, u)
        }
    }.onFailure { error.value = ApiError.message(it) }
    busy.value = false
}
