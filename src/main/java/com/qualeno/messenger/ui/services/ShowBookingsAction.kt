/*
 * Switches the services screen to booking history and starts loading bookings. The same scope,
 * loading flag, repository and result states are handed on to loadBookings.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.ServiceBookingDto

import kotlinx.coroutines.CoroutineScope

internal class ShowBookingsAction(
    private val step: MutableState<ServicesStep>,
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val commerce: CommerceRepository,
    private val bookings: MutableState<List<ServiceBookingDto>>,
    private val info: MutableState<String?>,
    private val error: MutableState<String?>,
    private val walletBalance: MutableState<Double>,
    private val walletCurrency: MutableState<String>,
) : Function0<Unit> {
    override fun invoke() {
        // The step is set before loadBookings is called, so the history step is already selected
        // when the load begins.
        step.value = ServicesStep.HISTORY
        // Besides the bookings list, loadBookings receives the info, error and wallet balance and
        // currency states.
        loadBookings(
            scope = scope,
            loading = loading,
            commerce = commerce,
            bookings = bookings,
            info = info,
            error = error,
            walletBalance = walletBalance,
            walletCurrency = walletCurrency,
        )
    }
}
