/*
 * Invoking it stores the order's uuid in disputeUuid and empties disputeReason, so text typed for
 * an earlier order does not carry over.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.OrderDto

internal class DisputeAction(
    private val order: OrderDto,
    private val disputeUuid: MutableState<String?>,
    private val disputeReason: MutableState<String>,
) : Function0<Unit> {
    override fun invoke() {
        disputeUuid.value = order.uuid
        disputeReason.value = ""
    }
}
