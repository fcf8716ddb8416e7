/*
 * Renders one entry of a lazy orders list from an index into the captured items, as a column of
 * order details followed by a row of action buttons. The class is itself the item content lambda,
 * and all screen state arrives as MutableState holders, so its handlers write straight into state
 * the caller owns and reads. Accept and Mark delivered call the repository and then reload the
 * list for the current role and filter. Ship, Release, Cancel and Dispute make no request; they
 * only store the order's uuid, and clear input fields where there are any, for the caller to act
 * on. A shared busy flag disables every button while a request runs.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.OrderDto
import com.qualeno.messenger.ui.safety.EscrowTimeline
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Renders one order row of the orders list, with the actions the order allows.
internal class OrderItemContent(
    val items: List<OrderDto>,
    val isBuyer: Boolean,
    val busyState: MutableState<Boolean>,
    val scope: CoroutineScope,
    val commerce: CommerceRepository,
    val infoState: MutableState<String?>,
    val loadingState: MutableState<Boolean>,
    val role: String,
    val filterState: MutableState<String?>,
    val ordersState: MutableState<List<OrderDto>>,
    val emptyHintState: MutableState<String?>,
    val pendingHonestyState: MutableState<String?>,
    val escrowHonestyState: MutableState<String?>,
    val completeHonestyState: MutableState<String?>,
    val cancelHonestyState: MutableState<String?>,
    val actionErrorHintState: MutableState<String?>,
    val errorState: MutableState<String?>,
    val shipUuidState: MutableState<String?>,
    val shipTrackingState: MutableState<String>,
    val shipCarrierState: MutableState<String>,
    val confirmCompleteUuidState: MutableState<String?>,
    val confirmCancelUuidState: MutableState<String?>,
    val disputeUuidState: MutableState<String?>,
    val disputeReasonState: MutableState<String>,
) : @Composable (LazyItemScope, Int) -> Unit {
    /**
     * The item scope is unused. idx must be a valid index into items, because it is read without a
     * bounds check.
     */
    @Composable
    override fun invoke(itemScope: LazyItemScope, idx: Int) {
                val o = items[idx]
                val actions = o.actions
                Column(
                    Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // The heading falls back from title to orderNumber, then to the literal
                    // "Order" when both are null.
                    Text(
                        o.title ?: o.orderNumber ?: "Order",
                        fontWeight = FontWeight.SemiBold,
                    )
                    // The server's statusLabel wins, then lifecycleLabel. Only when both are null
                    // is a label derived locally from lifecycle, or from status when lifecycle is
                    // null.
                    val label =
                        o.statusLabel ?: o.lifecycleLabel
                            ?: orderLifecycleLabel(o.lifecycle ?: o.status)
                    // For example, quantity 3 gives " · qty 3" appended to the label. A null
                    // quantity appends nothing.
                    val qty = o.quantity?.let { " · qty $it" } ?: ""
                    Text(label + qty, style = MaterialTheme.typography.bodySmall)
                    // The ship step is shown only when lifecycle, or status if lifecycle is null,
                    // lowercases to "shipped" or "delivered". So "SHIPPED" gives true, and a null
                    // value becomes "" through orEmpty and gives false.
                    EscrowTimeline(
                        status = o.lifecycle ?: o.status,
                        showShipStep = (o.lifecycle ?: o.status).orEmpty()
                            .lowercase() in setOf("shipped", "delivered"),
                    )
                    o.escrowHonesty?.let { hint ->
                        Text(
                            hint,
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                    // Each side sees the counterparty: a buyer sees the seller's name and a seller
                    // sees the buyer's. The line is omitted when that party or its name is null.
                    if (isBuyer) {
                        o.seller?.name?.let {
                            Text("Seller: $it", style = MaterialTheme.typography.bodySmall)
                        }
                    } else {
                        o.buyer?.name?.let {
                            Text("Buyer: $it", style = MaterialTheme.typography.bodySmall)
                        }
                    }
                    // Missing values still render. A null amount shows as 0 and a null currency as
                    // an empty string, so 1500 with "EUR" gives "1500 EUR", and both null give "0
                    // ".
                    Text(
                        "${o.totalAmount ?: 0} ${o.currency ?: ""}",
                        style = MaterialTheme.typography.bodySmall,
                    )
                    val ship = o.shipping
                    // A blank tracking number counts as absent. Without one, the whole shipping
                    // block is hidden, including the shipping honesty note.
                    val tracking = ship?.trackingNumber?.takeIf { it.isNotBlank() }
                    if (tracking != null) {
                        val carrier = o.shipping?.carrier?.takeIf { it.isNotBlank() }
                        // The carrier is dropped from the line when blank. Carrier "Post" with
                        // tracking "AB12" gives "Post · Track: AB12", and a blank carrier gives
                        // just "Track: AB12".
                        Text(
                            listOfNotNull(carrier, "Track: $tracking").joinToString(" · "),
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.primary,
                        )
                        o.shipping?.honesty?.let {
                            Text(
                                it,
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Accept is offered only to the seller side, and only when the server's
                        // actions allow it. A null actions object hides every button in the row.
                        if (!isBuyer && actions?.accept == true) {
                            Button(
                                onClick = {
                                    scope.launch {
                                        // Setting the shared busy flag disables the buttons of
                                        // every row that reads it until the request and reload
                                        // finish.
                                        busyState.value = true
                                        // A null uuid throws inside runCatching, so it ends in the
                                        // onFailure branch with that exception's message.
                                        runCatching { commerce.acceptOrder(o.uuid!!) }
                                            .onSuccess {
                                        infoState.value = "Order accepted."
                                        // The loading flag only covers the reload, not the accept
                                        // call. It is cleared below whatever the reload's outcome,
                                        // unless another filter was picked meanwhile (its load clears it).
                                        loadingState.value = true
                                        errorState.value = null
                                        actionErrorHintState.value = null
                                        // The filter is snapshotted before the reload. If it
                                        // changes while the request is in flight, takeIf yields
                                        // null and the result is ignored, neither applied nor
                                        // reported as an error.
                                        val asked = filterState.value
                                        runCatching { commerce.orders(role, asked) }
                                            .takeIf { asked == filterState.value }
                                            ?.onSuccess { res ->
                                                ordersState.value = res.orders
                                                // All five list-level fields are replaced together
                                                // from the same response, so hints and honesty notes
                                                // stay consistent with the orders shown.
                                                emptyHintState.value = res.emptyHint
                                                pendingHonestyState.value = res.pendingHonesty
                                                escrowHonestyState.value = res.escrowHonesty
                                                completeHonestyState.value = res.completeHonesty
                                                cancelHonestyState.value = res.cancelHonesty
                                            }
                                            ?.onFailure { e ->
                                                errorState.value = e.message ?: "Failed to load orders"
                                            }
                                        if (asked == filterState.value) loadingState.value = false
                                    }.onFailure {
                                        // When accept fails, no reload happens and no info message
                                        // is set. The error becomes the exception's message, which
                                        // may be null.
                                        errorState.value = it.message
                                    }
                                    // This runs after both branches, because runCatching does not
                                    // rethrow, so the buttons are re-enabled whatever the outcome.
                                    busyState.value = false
                                }
                            },
                            enabled = !busyState.value,
                        ) {
                            Text("Accept")
                        }
                    }
                        // Ship makes no request here. It records the order's uuid and resets
                        // tracking and carrier to empty strings, so every ship attempt starts from
                        // blank input.
                        if (!isBuyer && actions?.ship == true) {
                            Button(
                                onClick = {
                                    shipUuidState.value = o.uuid
                                    shipTrackingState.value = ""
                                    shipCarrierState.value = ""
                                },
                                enabled = !busyState.value,
                            ) {
                                Text("Ship (honesty)")
                            }
                        }
                        // Unlike accept, Mark delivered is not limited to one role; only the
                        // server's deliver flag decides. The handler follows the same request,
                        // reload and busy sequence as accept.
                        if (actions?.deliver == true) {
                            OutlinedButton(
                                onClick = {
                                    scope.launch {
                                        busyState.value = true
                                        // As with accept, a null uuid is caught and surfaces
                                        // through onFailure.
                                        runCatching { commerce.deliverOrder(o.uuid!!) }
                                            .onSuccess {
                                        infoState.value = "Marked delivered."
                                        loadingState.value = true
                                        errorState.value = null
                                        actionErrorHintState.value = null
                                        // This is the same stale-filter guard as in accept: a
                                        // result for an abandoned filter is dropped.
                                        val asked = filterState.value
                                        runCatching { commerce.orders(role, asked) }
                                            .takeIf { asked == filterState.value }
                                            ?.onSuccess { res ->
                                                ordersState.value = res.orders
                                                emptyHintState.value = res.emptyHint
                                                pendingHonestyState.value = res.pendingHonesty
                                                escrowHonestyState.value = res.escrowHonesty
                                                completeHonestyState.value = res.completeHonesty
                                                cancelHonestyState.value = res.cancelHonesty
                                            }
                                            ?.onFailure { e ->
                                                errorState.value = e.message ?: "Failed to load orders"
                                            }
                                        // Loading is cleared only if the filter is unchanged,
                                        // matching the rule stated in the accept handler.
                                        if (asked == filterState.value) loadingState.value = false
                                    }.onFailure {
                                        errorState.value = it.message
                                    }
                                    busyState.value = false
                                }
                            },
                            enabled = !busyState.value,
                        ) {
                            Text("Mark delivered")
                        }
                    }
                        // Release only stores the uuid in the completion-confirmation state; any
                        // completion request is left to whoever reads that state.
                        if (actions?.complete == true) {
                            Button(
                                onClick = { confirmCompleteUuidState.value = o.uuid },
                                enabled = !busyState.value,
                        ) {
                            Text("Release")
                        }
                    }
                        // Cancel likewise only stores the uuid in the cancel-confirmation state
                        // and makes no request here.
                        if (actions?.cancel == true) {
                            OutlinedButton(
                                onClick = { confirmCancelUuidState.value = o.uuid },
                                enabled = !busyState.value,
                        ) {
                            Text("Cancel")
                        }
                    }
                        // Dispute stores the uuid and clears the reason text, so a reason from an
                        // earlier dispute is never carried over.
                        if (actions?.dispute == true) {
                            TextButton(
                                onClick = {
                                    disputeUuidState.value = o.uuid
                                    disputeReasonState.value = ""
                                },
                                enabled = !busyState.value,
                        ) {
                            Text("Dispute")
                        }
                    }
                }
            }
        }
}
