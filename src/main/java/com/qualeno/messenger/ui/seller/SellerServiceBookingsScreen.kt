/*
 * Shows a provider's service bookings, lets them filter the bookings by status, and lets them move
 * each booking through its lifecycle. All state lives in remembered Compose state inside the
 * screen composable. loadBookings fetches the seller list, matchesSellerFilter narrows it to the
 * chosen chip, and each SellerBookingCard shows buttons built by sellerActionsFor. A button either
 * runs runBookingAction at once or, for cancel, complete, dispute and no_show, first stores a
 * pending action that an AlertDialog must confirm. After a successful action the list reloads and
 * keeps the action's message, while actionBusy locks the chips, card buttons and dialog buttons.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.ServiceBookingDto

import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter

import kotlinx.coroutines.launch

/**
 * Screen entry point. The caller supplies the repository used for every fetch and action, and
 * onBack is wired only to the top bar's Back button.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SellerServiceBookingsScreen(
    commerce: CommerceRepository,
    onBack: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // The screen opens on ACTIVE rather than ALL, so closed and finished bookings stay hidden
    // until the seller picks another chip.
    var filter by remember { mutableStateOf(SellerBookingFilter.ACTIVE) }
    var bookings by remember { mutableStateOf<List<ServiceBookingDto>>(emptyList()) }
    // Starts as true so the loading row shows before the first fetch in LaunchedEffect runs, and
    // the "No bookings in this filter." text cannot show during the first fetch.
    var loadBusy by remember { mutableStateOf(true) }
    var actionBusy by remember { mutableStateOf(false) }
    var loadError by remember { mutableStateOf<String?>(null) }
    var infoMessage by remember { mutableStateOf<String?>(null) }
    // Booking uuid paired with the action awaiting confirmation.
    var pendingAction by remember { mutableStateOf<Pair<String, String>?>(null) }

    // Fetches the seller's bookings on the screen's coroutine scope. keepInfo is passed as true
    // only from runBookingAction, so a plain refresh or retry drops any previous action message
    // once bookings exist.
    fun loadBookings(keepInfo: Boolean = false) {
        scope.launch {
            loadBusy = true
            // runCatching turns any thrown error into onFailure. On failure the old bookings list
            // is left in place and only loadError changes.
            runCatching { commerce.servicesBookings("seller") }
                .onSuccess { response ->
                    bookings = response.bookings
                    // A successful load clears a stale error left by an earlier failed load or
                    // action.
                    loadError = null
                    // When the list is empty, the server's emptyHint is preferred over the local
                    // text. A non-empty list clears any earlier hint unless keepInfo retains an
                    // action's message.
                    infoMessage = if (response.bookings.isEmpty()) {
                        response.emptyHint ?: "No service bookings yet — customers book from Services hub."
                    } else if (keepInfo) {
                        // Reads the state value as it stands when the response arrives, which is
                        // the message runBookingAction set just before it started this reload.
                        infoMessage
                    } else {
                        null
                    }
                }
                .onFailure { loadError = ApiError.message(it) }
            // Runs after either outcome, because runCatching catches any thrown error and so the
            // spinner cannot stay on after a failure.
            loadBusy = false
        }
    }

    // Sends one lifecycle action for a booking. The action keys are the first elements produced by
    // sellerActionsFor, and each key is routed to its own repository call.
    fun runBookingAction(action: String, bookingUuid: String) {
        scope.launch {
            actionBusy = true
            runCatching {
                // An unknown key throws inside runCatching, so it shows up as loadError rather
                // than crashing the screen.
                when (action) {
                    "confirm" -> commerce.confirmServiceBooking(bookingUuid)
                    "en_route" -> commerce.enRouteServiceBooking(bookingUuid)
                    "start" -> commerce.startServiceBooking(bookingUuid)
                    "complete" -> commerce.completeServiceBooking(bookingUuid)
                    "cancel" -> commerce.cancelServiceBooking(bookingUuid)
                    "dispute" -> commerce.disputeServiceBooking(bookingUuid)
                    "no_show" -> commerce.noShowServiceBooking(bookingUuid)
                    else -> throw IllegalArgumentException("Unsupported action")
                }
            }.onSuccess { wrap ->
                infoMessage = "${wrap.booking?.statusLabel ?: action} · ${wrap.booking?.bookingNumber.orEmpty()}".trim()
                // Clears a stale error only after the action succeeds. A failed action keeps the
                // current list and only sets loadError.
                loadError = null
                // Reloads so the card shows the server's new status and its next actions. keepInfo
                // keeps the message built just above unless the refreshed list is empty, in which
                // case the empty-list hint replaces it.
                loadBookings(keepInfo = true)
            }.onFailure { loadError = ApiError.message(it) }
            // Clearing actionBusy and pendingAction after either outcome closes the confirmation
            // dialog and re-enables the buttons. The reload started above runs in its own
            // coroutine and sets loadBusy on its own.
            actionBusy = false
            pendingAction = null
        }
    }

    // The Unit key makes the initial fetch run once when the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) { loadBookings() }

    // Recomputed only when the bookings list or the filter changes. For example, a booking with
    // status "provider_en_route" appears under both ACTIVE and LIVE.
    val filtered = remember(bookings, filter) {
        bookings.filter { matchesSellerFilter(it, filter) }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Service bookings") },
                navigationIcon = {
                    TextButton(onClick = onBack) { Text("Back") }
                },
                actions = {
                    TextButton(
                        onClick = { loadBookings() },
                        enabled = !loadBusy && !actionBusy,
                    ) { Text("Refresh") }
                }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(
                "Provider actions for Brightdesk service bookings — confirm → en route → start → complete. Not Meta / WhatsApp bookings.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // One chip per filter entry, in the enum's declared order. The label when is
                // exhaustive, so adding a filter value forces a label to be added here as well.
                SellerBookingFilter.entries.forEach { item ->
                    FilterChip(
                        selected = filter == item,
                        onClick = { filter = item },
                        label = {
                            Text(
                                when (item) {
                                    SellerBookingFilter.ALL -> "All"
                                    SellerBookingFilter.ACTIVE -> "Active"
                                    SellerBookingFilter.REQUESTED -> "Requested"
                                    SellerBookingFilter.CONFIRMED -> "Confirmed"
                                    SellerBookingFilter.LIVE -> "Live"
                                    SellerBookingFilter.DONE -> "Done"
                                    SellerBookingFilter.CLOSED -> "Closed"
                                }
                            )
                        },
                        enabled = !actionBusy,
                    )
                }
            }
            // The error block offers Retry, which reloads, and Dismiss, which only hides the
            // message and leaves the list as it is.
            loadError?.let {
                Text(it, color = MaterialTheme.colorScheme.error)
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    TextButton(
                        onClick = { loadBookings() },
                        enabled = !loadBusy && !actionBusy,
                    ) { Text("Retry") }
                    TextButton(
                        onClick = { loadError = null },
                        enabled = !actionBusy,
                    ) { Text("Dismiss") }
                }
            }
            infoMessage?.let {
                Text(it, color = MaterialTheme.colorScheme.primary)
            }
            // The row names the action when both flags are set, because actionBusy is checked
            // first.
            if (loadBusy || actionBusy) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    CircularProgressIndicator(modifier = Modifier.size(18.dp))
                    Text(
                        if (actionBusy) "Updating booking…" else "Loading bookings…",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            // The empty text depends on the filtered list, so it can show even when bookings exist
            // in other filters. It is hidden while loading and whenever an error is on screen.
            if (!loadBusy && filtered.isEmpty() && loadError == null) {
                Text(
                    "No bookings in this filter.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // The item key falls back from uuid to bookingNumber to startsAt, and to "" when
                // all three are null.
                items(filtered, key = { it.uuid ?: it.bookingNumber ?: it.startsAt ?: "" }) { booking ->
                    SellerBookingCard(
                        booking = booking,
                        busy = actionBusy,
                        onAction = { action ->
                            val uuid = booking.uuid
                            if (uuid.isNullOrBlank()) {
                                // Actions need the uuid. A booking without one reports an error
                                // here instead of calling the repository.
                                loadError = "Missing booking id"
                                return@SellerBookingCard
                            }
                            if (action in setOf("cancel", "complete", "dispute", "no_show")) {
                                // Destructive or money-moving actions are parked here for the
                                // dialog below to confirm. The set must match the dialog's when
                                // branches to get specific wording.
                                pendingAction = uuid to action
                            } else {
                                // confirm, en_route and start have no confirmation step and call
                                // the server straight away.
                                runBookingAction(action, uuid)
                            }
                        },
                    )
                }
            }
        }
    }

    // The dialog is drawn outside the Scaffold content, so it layers over the whole screen
    // whenever an action is pending.
    if (pendingAction != null) {
        // The pair is read as (uuid, action), the same order in which it was stored from the card
        // callback.
        val (uuid, action) = pendingAction!!
        AlertDialog(
            onDismissRequest = { if (!actionBusy) pendingAction = null },
            title = {
                Text(
                    when (action) {
                        "cancel" -> "Cancel booking?"
                        "complete" -> "Complete booking?"
                        "dispute" -> "Open dispute?"
                        "no_show" -> "Mark no-show?"
                        else -> "Confirm?"
                    }
                )
            },
            text = {
                Text(
                    when (action) {
                        "cancel" -> "Cancels this booking. Held wallet funds refund to the customer."
                        "complete" -> "Marks the job done and releases any wallet hold to you."
                        "dispute" -> "Flags the booking for Brightdesk review — not Meta dispute."
                        "no_show" -> "Customer no-show — held funds refund to the customer by default."
                        else -> "Continue?"
                    }
                )
            },
            confirmButton = {
                TextButton(
                    onClick = { runBookingAction(action, uuid) },
                    enabled = !actionBusy,
                ) { Text("Confirm") }
            },
            dismissButton = {
                TextButton(onClick = { pendingAction = null }, enabled = !actionBusy) { Text("Back") }
            },
        )
    }
}

/**
 * Draws one booking as a rounded tinted card with its details and its allowed actions.
 */
@Composable
private fun SellerBookingCard(
    booking: ServiceBookingDto,
    busy: Boolean,
    onAction: (String) -> Unit,
) {
    // Parses startsAt as an ISO offset date-time and formats it as weekday, day, short month and
    // 24-hour time in the default locale. If the value is null or does not parse, the raw string
    // is shown, or an empty string when it is null.
    val starts = runCatching {
        OffsetDateTime.parse(booking.startsAt).format(DateTimeFormatter.ofPattern("EEE d MMM, HH:mm"))
    }.getOrDefault(booking.startsAt ?: "")
    // Actions are derived from the booking each time the card composes, so a status change after a
    // reload changes the buttons.
    val actions = sellerActionsFor(booking)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f))
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text(booking.serviceTitle ?: "Service", fontWeight = FontWeight.SemiBold)
        Text(starts, style = MaterialTheme.typography.bodySmall)
        // A status label sent by the server wins over the local mapping. A missing amount shows 0
        // and a missing currency shows AED, giving for example "Confirmed · 0 AED".
        Text(
            "${booking.statusLabel ?: sellerStatusLabel(booking.status)} · ${booking.amount ?: 0} ${booking.currency ?: "AED"}",
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.labelMedium,
        )
        Text(
            "Payment: ${booking.paymentStatus ?: "—"}",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
        booking.bookingNumber?.let {
            Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
        }
        if (actions.isNotEmpty()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each Triple destructures as (action key, button label, primary flag). Forward
                // steps get filled buttons and cancel, dispute and no-show get outlined ones.
                actions.forEach { (action, label, primary) ->
                    if (primary) {
                        Button(onClick = { onAction(action) }, enabled = !busy) { Text(label) }
                    } else {
                        OutlinedButton(onClick = { onAction(action) }, enabled = !busy) { Text(label) }
                    }
                }
            }
        }
    }
}

/**
 * Maps a booking's raw status to the filter chips. A null status becomes "", which matches only
 * ALL.
 */
private fun matchesSellerFilter(booking: ServiceBookingDto, filter: SellerBookingFilter): Boolean {
    val status = booking.status.orEmpty()
    return when (filter) {
        SellerBookingFilter.ALL -> true
        // ACTIVE is the union of REQUESTED, CONFIRMED and LIVE. Statuses outside every list, such
        // as "draft", appear only under ALL.
        SellerBookingFilter.ACTIVE -> status in setOf("requested", "confirmed", "provider_en_route", "in_progress")
        SellerBookingFilter.REQUESTED -> status == "requested"
        SellerBookingFilter.CONFIRMED -> status == "confirmed"
        SellerBookingFilter.LIVE -> status in setOf("provider_en_route", "in_progress")
        SellerBookingFilter.DONE -> status in setOf("completed", "reviewed")
        SellerBookingFilter.CLOSED -> status in setOf("cancelled", "no_show", "disputed")
    }
}

/**
 * Builds the (action key, label, primary) buttons for a booking from the statuses it may move to
 * next.
 */
private fun sellerActionsFor(booking: ServiceBookingDto): List<Triple<String, String, Boolean>> {
    // The server's nextStatuses list is used when it has any entries. Only a null or empty list
    // falls back to the local transition table. For example, "confirmed" gives Confirm, En route,
    // Start job, Cancel and No-show.
    val next = booking.nextStatuses.orEmpty().ifEmpty {
        when (booking.status) {
            "requested" -> listOf("confirmed", "cancelled")
            "confirmed" -> listOf("provider_en_route", "in_progress", "cancelled", "no_show")
            "provider_en_route" -> listOf("in_progress", "cancelled", "no_show")
            "in_progress" -> listOf("completed", "cancelled", "disputed")
            "completed" -> listOf("disputed")
            else -> emptyList()
        }
    }
    // Target statuses without a button mapping, such as "reviewed", are dropped. The output order
    // follows the input order, so primary steps come first in the fallback table.
    return next.mapNotNull { status ->
        when (status) {
            "confirmed" -> Triple("confirm", "Confirm", true)
            "provider_en_route" -> Triple("en_route", "En route", true)
            "in_progress" -> Triple("start", "Start job", true)
            "completed" -> Triple("complete", "Complete", true)
            "cancelled" -> Triple("cancel", "Cancel", false)
            "disputed" -> Triple("dispute", "Dispute", false)
            "no_show" -> Triple("no_show", "No-show", false)
            else -> null
        }
    }
}

/**
 * Used by the card only when the server sends no statusLabel. An unknown status is shown as its
 * raw value, and null is shown as "—".
 */
private fun sellerStatusLabel(status: String?): String = when (status) {
    "requested" -> "Requested"
    "confirmed" -> "Confirmed"
    "provider_en_route" -> "Provider en route"
    "in_progress" -> "In progress"
    "completed" -> "Completed"
    "reviewed" -> "Reviewed"
    "cancelled" -> "Cancelled"
    "disputed" -> "Disputed"
    "no_show" -> "No-show"
    "draft" -> "Draft"
    else -> status ?: "—"
}
