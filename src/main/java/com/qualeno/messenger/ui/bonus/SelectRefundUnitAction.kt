package com.qualeno.messenger.ui.bonus

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.PbEligibleUnitDto
import com.qualeno.messenger.data.api.PbRefundQuoteDto

/**
 * Selects [unit] for a refund: a completed period defaults to a "complete" refund,
 * otherwise "early". Any previous quote is cleared.
 */
internal fun selectRefundUnit(
    unit: PbEligibleUnitDto,
    refundUnitUuid: MutableState<String>,
    refundKind: MutableState<String>,
    refundQuote: MutableState<PbRefundQuoteDto?>,
) {
    refundUnitUuid.value = unit.uuid
    // The default kind follows the unit's period; the user can switch it afterwards.
    refundKind.value = if (unit.periodCompleted) "complete" else "early"
    // Any quote belonged to the previous unit or kind, so it is dropped.
    refundQuote.value = null
}
