/*
 * Acts as a no-argument click handler that switches the services flow to the history step and asks
 * loadBookings to fill the shared booking, message and wallet states.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.ServiceBookingDto

import kotlinx.coroutines.CoroutineScope

internal class ServicesHubHistoryClick(
    private val step: MutableState<ServicesStep>,
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val commerce: CommerceRepository,
    private val bookings: MutableState<List<ServiceBookingDto>>,
    private val info: MutableState<String?>,
    private val error: MutableState<String?>,
    private val walletBalance: MutableState<Double>,
    private val walletCurrency: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // The step changes before the load is started, so the history step is already selected
        // when loadBookings begins working with the states passed below.
        step.value = ServicesStep.HISTORY
        // Several arguments share a type (info and error are both MutableState<String?>), so a
        // swapped order would still compile; keep it matched to loadBookings' parameters.
        loadBookings(
            scope,
            loading,
            commerce,
            bookings,
            info,
            error,
            walletBalance,
            walletCurrency,
        )
    }
}
