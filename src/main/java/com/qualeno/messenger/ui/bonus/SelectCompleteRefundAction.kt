package com.qualeno.messenger.ui.bonus

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.PbRefundQuoteDto

/** Switches the refund kind to "complete" and clears the current quote. */
internal fun selectCompleteRefund(
    refundKind: MutableState<String>,
    refundQuote: MutableState<PbRefundQuoteDto?>,
) {
    refundKind.value = "complete"
    // A quote for the other kind no longer applies, so it is dropped.
    refundQuote.value = null
}
