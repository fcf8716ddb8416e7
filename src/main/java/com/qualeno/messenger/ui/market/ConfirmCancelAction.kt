/*
 * Invoking it writes the order's uuid, which may be null, into the confirmCancelUuid state shared
 * with its creator.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.OrderDto

internal class ConfirmCancelAction(
    private val order: OrderDto,
    private val confirmCancelUuid: MutableState<String?>,
) : Function0<Unit> {
    override fun invoke() {
        confirmCancelUuid.value = order.uuid
    }
}
