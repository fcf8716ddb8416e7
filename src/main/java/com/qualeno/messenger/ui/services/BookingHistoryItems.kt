/*
 * Adds one BookingHistoryCard per booking to a LazyColumn, keyed by ServicesHubBookingUuidKey, and
 * wires each card's callbacks. Cancelling runs in the given scope and, on success, reloads the
 * list through loadAppointments. Paying and calendar export are delegated to PayBookingAction and
 * AddToCalendarAction. A refund request only shows a coming-soon message through the error state.
 */
package com.qualeno.messenger.ui.services

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.R
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.ServiceBookingDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Расширение контента booking-history LazyColumn. */
internal class BookingHistoryItems(
    val bookings: MutableState<List<ServiceBookingDto>>,
    val bookingBusy: MutableState<Boolean>,
    val scope: CoroutineScope,
    val walletBalance: MutableState<Double>,
    val error: MutableState<String?>,
    val commerce: CommerceRepository,
    val info: MutableState<String?>,
    val loading: MutableState<Boolean>,
    val walletCurrency: MutableState<String>,
    val context: Context,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // Every card reads the same bookingBusy flag, so one pending cancel marks all cards busy.
        lazyColumn.items(
            bookings.value,
            key = ServicesHubBookingUuidKey,
        ) { b ->
            BookingHistoryCard(
                booking = b,
                busy = bookingBusy.value,
                onCancel = {
                    scope.launch {
                        // The busy flag is raised and the old error cleared before the request
                        // starts.
                        bookingBusy.value = true
                        error.value = ""
                        // A null uuid is sent as an empty string. On success, busy is not reset in
                        // this branch. On failure, it is reset, and the exception message, or an
                        // empty string, becomes the error.
                        runCatching { commerce.cancelServiceBooking(b.uuid.orEmpty()) }.fold(
                            onSuccess = {
                                info.value = it.message
                                loading.value = false
                                loadAppointments(bookings, bookingBusy, walletBalance, scope, commerce, info, error, walletCurrency)
                            },
                            onFailure = {
                                bookingBusy.value = false
                                error.value = it.message.orEmpty()
                            },
                        )
                    }
                },
                onRefundRequest = {
                    error.value = context.getString(R.string.svc_refund_coming_soon)
                },
                onPay = PayBookingAction(b, scope, walletBalance, error, bookingBusy, commerce, info, loading, bookings, walletCurrency),
                onAddToCalendar = AddToCalendarAction(b, context, error),
            )
        }
    }
}
