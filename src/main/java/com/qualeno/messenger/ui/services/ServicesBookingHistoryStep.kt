/*
 * Shows a customer's service bookings under a wallet balance line, and runs their load, pay and
 * calendar actions. All data lives in MutableState holders owned by the caller. The step and its
 * helper functions only read and write those holders, and every network call runs in the caller's
 * CoroutineScope. On first composition loadBookings fills the bookings and the wallet while
 * toggling loading. A payment sets bookingBusy and calls the server; on success it goes through
 * loadAppointments, which refetches through the same fetchBookingsAndWallet and clears bookingBusy
 * only once that refetch ends.
 */
package com.qualeno.messenger.ui.services

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.ApiBase
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.ServiceBookingDto

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The services hub's HISTORY step: my bookings as a customer, with the wallet balance above them.
 * Bookings and wallet load when the step shows; each card cancels, pays an unpaid booking from the
 * wallet, or hands the booking's calendar file to the system.
 */
@Composable
internal fun ServicesBookingHistoryStep(
    scope: CoroutineScope,
    commerce: CommerceRepository,
    bookings: MutableState<List<ServiceBookingDto>>,
    bookingBusy: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    info: MutableState<String?>,
    error: MutableState<String?>,
    walletBalance: MutableState<Double>,
    walletCurrency: MutableState<String>,
) {
    val context = LocalContext.current
    // Keyed on Unit, the load starts once each time the step enters composition, not on every
    // recomposition. It launches in the caller's scope, so it keeps running if the step leaves
    // composition before the load ends.
    LaunchedEffect(Unit) {
        loadBookings(scope, loading, commerce, bookings, info, error, walletBalance, walletCurrency)
    }
    // The keys are the state holders themselves, not their values, so the items object is rebuilt
    // only when a holder or the context is replaced. Value changes reach it through the holders.
    val historyItems = remember(bookings, bookingBusy, scope, walletBalance, error, commerce, info, loading, walletCurrency, context) {
        BookingHistoryItems(bookings, bookingBusy, scope, walletBalance, error, commerce, info, loading, walletCurrency, context)
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize().testTag("services-bookings"),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item(key = "wallet") {
            // Formats with the default locale, so 12.5 and "EUR" give "Wallet: 12.50 EUR". The
            // line shows the holders' initial values until a wallet call succeeds.
            Text(
                "Wallet: %.2f %s".format(walletBalance.value, walletCurrency.value),
                style = MaterialTheme.typography.titleSmall,
            )
        }
        // Invoked with the LazyListScope receiver, so its items follow the wallet row in the same
        // list.
        historyItems(this)
    }
}

/** Loads my bookings (buyer role) and the wallet into the shared states; the step stays as it is. */
internal fun loadBookings(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    commerce: CommerceRepository,
    bookings: MutableState<List<ServiceBookingDto>>,
    info: MutableState<String?>,
    error: MutableState<String?>,
    walletBalance: MutableState<Double>,
    walletCurrency: MutableState<String>,
) {
    // Both fetches catch their own failures, so loading is reset to false even when the calls
    // fail.
    scope.launch {
        loading.value = true
        fetchBookingsAndWallet(commerce, bookings, info, error, walletBalance, walletCurrency)
        loading.value = false
    }
}

/** The reload after a cancel or a payment: as [loadBookings], then frees the cards' busy flag. */
internal fun loadAppointments(
    bookings: MutableState<List<ServiceBookingDto>>,
    bookingBusy: MutableState<Boolean>,
    walletBalance: MutableState<Double>,
    scope: CoroutineScope,
    commerce: CommerceRepository,
    info: MutableState<String?>,
    error: MutableState<String?>,
    walletCurrency: MutableState<String>,
) {
    // Unlike loadBookings this leaves loading alone. bookingBusy is freed even when the refetch
    // fails, because failures are recorded in error rather than thrown.
    scope.launch {
        fetchBookingsAndWallet(commerce, bookings, info, error, walletBalance, walletCurrency)
        bookingBusy.value = false
    }
}

private suspend fun fetchBookingsAndWallet(
    commerce: CommerceRepository,
    bookings: MutableState<List<ServiceBookingDto>>,
    info: MutableState<String?>,
    error: MutableState<String?>,
    walletBalance: MutableState<Double>,
    walletCurrency: MutableState<String>,
) {
    // A failed bookings call keeps the previous list and writes its message to error; the wallet
    // call still runs afterwards.
    runCatching { commerce.servicesBookings() }
        .onSuccess { response ->
            bookings.value = response.bookings
            // An empty list shows the server's hint; a later non-empty list keeps the last message.
            if (response.bookings.isEmpty()) info.value = response.emptyHint ?: "No bookings yet."
        }
        .onFailure { error.value = ApiError.message(it) }
    // A wallet failure is dropped without touching error, and null fields leave the last balance
    // or currency in place.
    runCatching { commerce.wallet() }.onSuccess { wallet ->
        wallet?.availableBalance?.let { walletBalance.value = it }
        wallet?.currency?.let { walletCurrency.value = it }
    }
}

/** Pays an unpaid booking from the wallet (the server answers 402 when the balance is short). */
internal fun payUnpaidBooking(
    scope: CoroutineScope,
    walletBalance: MutableState<Double>,
    error: MutableState<String?>,
    bookingBusy: MutableState<Boolean>,
    commerce: CommerceRepository,
    info: MutableState<String?>,
    loading: MutableState<Boolean>,
    bookings: MutableState<List<ServiceBookingDto>>,
    walletCurrency: MutableState<String>,
    booking: ServiceBookingDto,
) {
    // Without a uuid nothing is sent and no state changes.
    val uuid = booking.uuid ?: return
    scope.launch {
        bookingBusy.value = true
        // Clearing error first keeps a message from an earlier action from showing next to this
        // result.
        error.value = null
        runCatching { commerce.payServiceBooking(uuid) }
            .onSuccess {
                info.value = it.message
                // bookingBusy stays true here, and loadAppointments clears it only after the
                // refetch, so busy-gated actions stay off until the new payment status has
                // arrived.
                loading.value = false
                loadAppointments(bookings, bookingBusy, walletBalance, scope, commerce, info, error, walletCurrency)
            }
            .onFailure {
                // On failure no reload runs, so the flag is freed here and the list keeps its old
                // state.
                bookingBusy.value = false
                error.value = ApiError.message(it)
            }
    }
}

/** Hands the booking's calendar file (the API's services/bookings/{uuid}/calendar.ics) to the system. */
internal fun addBookingToCalendar(context: Context, error: MutableState<String?>, booking: ServiceBookingDto) {
    val uuid = booking.uuid ?: return
    // Trailing slashes are trimmed so the path below joins with exactly one slash.
    val base = ApiBase.url("https://messenger-api.example/api/v1/messenger/").trimEnd('/')
    // NEW_TASK lets the start succeed when context is not an Activity.
    val intent = Intent(Intent.ACTION_VIEW)
        .setDataAndType(Uri.parse("$base/services/bookings/$uuid/calendar.ics"), "text/calendar")
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    try {
        context.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        error.value = "No calendar app to open this booking."
    }
}

/** One booking of the history: what, when, where, the price and its payment, and its actions. */
@Composable
internal fun BookingHistoryCard(
    booking: ServiceBookingDto,
    busy: Boolean,
    onCancel: () -> Unit,
    onRefundRequest: () -> Unit,
    onPay: () -> Unit,
    onAddToCalendar: () -> Unit,
) {
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f))
            .padding(12.dp)
            .testTag("booking-${booking.uuid}"),
    ) {
        // Falls back from serviceTitle to title to the literal "Service".
        Text(booking.serviceTitle ?: booking.title ?: "Service", fontWeight = FontWeight.SemiBold)
        // Nulls drop out before joining, so number "B-12", no label and status "confirmed" give
        // "B-12 · confirmed"; if all are null the text is empty.
        Text(
            listOfNotNull(booking.bookingNumber, booking.statusLabel ?: booking.status).joinToString(" · "),
            style = MaterialTheme.typography.bodySmall,
        )
        // A duration of 60 becomes "60 min"; any null part is skipped along with its separator.
        Text(
            listOfNotNull(booking.startsAt, booking.durationMinutes?.let { "$it min" }, booking.area, booking.city)
                .joinToString(" · "),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The price row appears only when there is an amount. A null currency prints nothing and a
        // null payment status a dash, so 40.0 with both null gives "40.00  · —".
        booking.amount?.let { amount ->
            Text(
                "%.2f %s · %s".format(amount, booking.currency.orEmpty(), booking.paymentStatus ?: "—"),
                style = MaterialTheme.typography.labelMedium,
            )
        }
        // A zero or negative balance hides this row.
        booking.balanceDue?.takeIf { it > 0 }?.let {
            Text("Balance due: %.2f %s".format(it, booking.currency.orEmpty()), style = MaterialTheme.typography.labelMedium)
        }
        booking.message?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            // Pay shows only for the exact status string "unpaid".
            if (booking.paymentStatus == "unpaid") {
                OutlinedButton(onClick = onPay, enabled = !busy) { Text("Pay now") }
            }
            // Cancel appears only when the server lists cancelled as a possible next status; a
            // null list counts as empty.
            if ("cancelled" in booking.nextStatuses.orEmpty()) {
                TextButton(onClick = onCancel, enabled = !busy) { Text("Cancel") }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            // This row ignores busy, so calendar and refund stay usable during a payment or a
            // reload.
            TextButton(onClick = onAddToCalendar) { Text("Add to calendar") }
            // A refund is offered only for held or paid bookings.
            if (booking.paymentStatus == "held" || booking.paymentStatus == "paid") {
                TextButton(onClick = onRefundRequest) { Text("Request refund") }
            }
        }
    }
}
