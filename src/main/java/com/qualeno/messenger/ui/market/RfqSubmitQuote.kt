/*
 * Submits or updates a quote on an RFQ with the amount, the detail's currency, an optional ETA, a
 * note and an invite code. On success it posts info, calls loadDetail for the same RFQ and clears
 * the quote form.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.RfqDto
import kotlinx.coroutines.CoroutineScope

internal suspend fun submitRfqQuote(
    busy: MutableState<Boolean>,
    commerce: CommerceRepository,
    rfqUuid: String,
    amount: Double,
    eta: Int?,
    detailRfq: MutableState<RfqDto?>,
    quoteNote: MutableState<String>,
    inviteCodeInput: MutableState<String>,
    info: MutableState<String?>,
    error: MutableState<String?>,
    scope: CoroutineScope,
    detailFromOpen: MutableState<Boolean>,
    quoteAmount: MutableState<String>,
    quoteEtaDays: MutableState<String>
) {
    busy.value = true
    runCatching {
        // The currency comes from the loaded detail and defaults to AED when there is no detail or
        // no currency.
        val cur = detailRfq.value?.currency ?: "AED"
        commerce.submitRfqQuote(
            rfqUuid = rfqUuid,
            amount = amount,
            currency = cur,
            etaDays = eta,
            note = quoteNote.value.trim().ifBlank { null },
            inviteCode = inviteCodeInput.value.trim().ifBlank { null }
        )
    }.onSuccess {
        info.value = "Quote submitted/updated."
        error.value = null
        loadDetail(
            scope = scope,
            busy = busy,
            commerce = commerce,
            detailFromOpen = detailFromOpen,
            inviteCodeInput = inviteCodeInput,
            detailRfq = detailRfq,
            error = error,
            uuid = rfqUuid
        )
        // The form is reset only on success, so a failed submit keeps what the user typed.
        quoteAmount.value = ""
        quoteEtaDays.value = ""
        quoteNote.value = ""
    }.onFailure { error.value = ApiError.message(it) }
    busy.value = false
}
