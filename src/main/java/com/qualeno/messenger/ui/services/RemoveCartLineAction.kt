/*
 * Binds one cart line to the shared cart states, so the result works as a click callback. When
 * invoked, it passes that line's id to servicesHubRemoveCartLine.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.ServiceBookingCartLineDto
import kotlinx.coroutines.CoroutineScope

/** Removes the given line from the cart. */
internal class RemoveCartLineAction(
    private val line: ServiceBookingCartLineDto,
    private val scope: CoroutineScope,
    private val bookingBusy: MutableState<Boolean>,
    private val commerce: CommerceRepository,
    private val cartItems: MutableState<List<ServiceBookingCartLineDto>>,
    private val cartDepositTotal: MutableState<Double?>,
    private val cartSubtotal: MutableState<Double?>,
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // A line without a lineId makes this a no-op: nothing is called and no error state is set.
        line.lineId?.let { lineId ->
            servicesHubRemoveCartLine(
                scope, bookingBusy, commerce,
                cartItems, cartDepositTotal, cartSubtotal, error,
                lineId,
            )
        }
    }
}
