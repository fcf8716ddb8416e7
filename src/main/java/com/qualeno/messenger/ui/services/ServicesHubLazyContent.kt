/*
 * Builds the cart section of a lazy list: one card per cart line, each with a Remove button,
 * followed by a single summary item with the deposit, the remaining balance and a checkout button.
 * Each button launches a coroutine in the supplied scope, calls the commerce repository and writes
 * the results back into the shared MutableState holders. The composables read those holders, so
 * the list redraws. bookingBusy is raised before each request and lowered after it, which disables
 * every button while a request runs. After a removal, totals are recomputed locally. After
 * checkout, they are taken from the cart the server returns.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.ServiceBookingCartLineDto
import com.qualeno.messenger.data.api.ServiceBookingDto

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class ServicesHubLazyContent(
    private val cartItems: MutableState<List<ServiceBookingCartLineDto>>,
    private val cartCurrency: MutableState<String>,
    private val scope: CoroutineScope,
    private val bookingBusy: MutableState<Boolean>,
    private val commerce: CommerceRepository,
    private val cartDepositTotal: MutableState<Double>,
    private val cartSubtotal: MutableState<Double>,
    private val error: MutableState<String>,
    private val walletBalance: MutableState<Double>,
    private val info: MutableState<String>,
    private val walletCurrency: MutableState<String>,
    private val step: MutableState<ServicesStep>,
    private val loading: MutableState<Boolean>,
    private val bookings: MutableState<List<ServiceBookingDto>>,
) : (LazyListScope) -> Unit {
    override fun invoke(listScope: LazyListScope) {
        // The cart is read once when the content is built, so the rows show that snapshot. The
        // Remove handler re-reads cartItems.value so that it filters the latest list rather than
        // this copy.
        val lines = cartItems.value
        with(listScope) {
            // Rows are keyed by cart line id, so lazy list keys stay unique even when a catalog
            // service appears in more than one cart line.
            items(lines, key = { "cart-${it.id()}" }) { line ->
                Column(
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f))
                        .padding(12.dp),
                ) {
                    Text(
                        line.serviceTitle ?: "Service",
                        fontWeight = FontWeight.SemiBold,
                    )
                    Text(
                        line.businessName ?: "",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // Missing fields fall back: a null start time shows a dash, a null percent
                    // shows 30, a null amount shows 0.00 and a null currency shows the cart
                    // currency. For example, 25, 12.5, a null currency and a cart in EUR give "…
                    // deposit 25% = 12.50 EUR", with the decimal separator set by the default
                    // locale.
                    Text(
                        "${line.startsAt ?: "—"} · deposit ${line.depositPercent ?: 30}% = ${
                            "%.2f".format(
                                line.depositAmount ?: 0.0,
                            )
                        } ${line.currency ?: cartCurrency.value}",
                        style = MaterialTheme.typography.labelMedium,
                    )
                    TextButton(
                        onClick = {
                            scope.launch {
                                // Raising busy before the call disables all Remove buttons and the
                                // checkout button until this request finishes.
                                bookingBusy.value = true
                                // Clearing the error at the start makes a stale message disappear
                                // as soon as a new attempt begins.
                                error.value = ""
                                commerce.serviceBookingRemoveFromCart(line.id())
                                    .onSuccess {
                                        // The line is dropped locally by id instead of refetching
                                        // the cart. On failure the list stays as it was.
                                        val remaining =
                                            cartItems.value.filter { c -> c.id() != line.id() }
                                        cartItems.value = remaining
                                        // Totals are summed over the remaining lines, with null
                                        // amounts counted as zero. For example, deposits 15 and 10
                                        // with the 10 line removed leave 15.
                                        cartDepositTotal.value =
                                            remaining.sumOf { it.depositAmount ?: 0.0 }
                                        cartSubtotal.value =
                                            remaining.sumOf { it.servicePrice ?: 0.0 }
                                    }
                                    .onFailure { error.value = messageFor(it, "Remove failed") }
                                // Reached after either the success or the failure handler, so the
                                // buttons are re-enabled whatever the outcome.
                                bookingBusy.value = false
                            }
                        },
                        enabled = !bookingBusy.value,
                    ) { Text("Remove") }
                }
            }
            // This trailing item follows all cart rows and is emitted even when the cart is empty,
            // in which case it shows the stored totals.
            item {
                val total = cartSubtotal.value
                val dep = cartDepositTotal.value
                Column(Modifier.fillMaxWidth()) {
                    Text(
                        "Deposit required: %.2f %s".format(dep, cartCurrency.value),
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // The balance shown is the subtotal minus the deposit. For example, a subtotal
                    // of 200 and a deposit of 60 show 140.00.
                    Text(
                        "Balance due next year: %.2f %s".format(total - dep, cartCurrency.value),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Spacer(Modifier.height(10.dp))
                    // Checkout is blocked only when the deposit is strictly greater than the
                    // wallet balance. A balance exactly equal to the deposit is enough.
                    val insufficient = dep > walletBalance.value
                    if (insufficient) {
                        Text(
                            "Insufficient wallet balance for deposit. Top up in Wallet tab.",
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    Spacer(Modifier.height(8.dp))
                    Button(
                        onClick = {
                            scope.launch {
                                // loading is raised together with bookingBusy, and both are
                                // lowered at the end on either path.
                                loading.value = true
                                error.value = ""
                                info.value = ""
                                bookingBusy.value = true
                                commerce.serviceBookingCheckoutCart()
                                    .onSuccess { out ->
                                        walletBalance.value = out.walletBalance
                                        walletCurrency.value = out.currency
                                        // The count comes from the returned cart. A null cart
                                        // reports 0 reminders and leaves the local cart, totals
                                        // and currency unchanged.
                                        val count = out.cart?.size ?: 0
                                        if (out.cart != null) {
                                            cartItems.value = out.cart
                                            cartDepositTotal.value = out.cart.sumOf { it.depositAmount ?: 0.0 }
                                            cartSubtotal.value = out.cart.sumOf { it.servicePrice ?: 0.0 }
                                            // The cart currency follows the first returned line.
                                            // It falls back to the response currency when the cart
                                            // is empty or that line has no currency.
                                            cartCurrency.value =
                                                out.cart.firstOrNull()?.currency ?: out.currency
                                        }
                                        info.value =
                                            "Virtual appointments scheduled. $count calendar reminder(s) available in Bookings."
                                        // The screen moves to Home only on success. On failure it
                                        // stays on this step with the error shown.
                                        step.value = ServicesStep.Home
                                    }
                                    .onFailure {
                                        error.value = messageFor(it, "Checkout failed")
                                    }
                                // Both flags are cleared after the result is handled, which
                                // re-enables the buttons and ends the loading state.
                                bookingBusy.value = false
                                loading.value = false
                            }
                        },
                        enabled = !bookingBusy.value && !insufficient,
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text("Pay deposit & schedule") }
                }
            }
        }
    }
}
