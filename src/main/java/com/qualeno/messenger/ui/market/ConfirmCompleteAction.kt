/*
 * Invoking it copies the order's uuid, possibly null, into the confirmCompleteUuid state its
 * creator holds, and changes nothing else.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.OrderDto

internal class ConfirmCompleteAction(
    private val order: OrderDto,
    private val confirmCompleteUuid: MutableState<String?>,
) : Function0<Unit> {
    override fun invoke() {
        confirmCompleteUuid.value = order.uuid
    }
}
