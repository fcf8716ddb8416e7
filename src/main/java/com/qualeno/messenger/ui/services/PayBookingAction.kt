/*
 * Wraps a booking and the screen's shared state holders into a no-argument callback that starts
 * payment for that booking. Only a payment status of exactly "unpaid" triggers anything. Any other
 * status makes the call a no-op. Every holder and the scope are passed through unchanged to
 * payUnpaidBooking, which does the work.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.ServiceBookingDto

import kotlinx.coroutines.CoroutineScope

internal class PayBookingAction(
    private val booking: ServiceBookingDto,
    private val scope: CoroutineScope,
    private val walletBalance: MutableState<Double>,
    private val error: MutableState<String?>,
    private val bookingBusy: MutableState<Boolean>,
    private val commerce: CommerceRepository,
    private val info: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val bookings: MutableState<List<ServiceBookingDto>>,
    private val walletCurrency: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // The comparison is exact and case-sensitive. A status such as "Unpaid", or a null one,
        // skips payment silently.
        if (booking.paymentStatus == "unpaid") {
            payUnpaidBooking(
                scope = scope,
                walletBalance = walletBalance,
                error = error,
                bookingBusy = bookingBusy,
                commerce = commerce,
                info = info,
                loading = loading,
                bookings = bookings,
                walletCurrency = walletCurrency,
                booking = booking,
            )
        }
    }
}
