/*
 * Renders the cart summary row as a composable lambda over LazyItemScope, so an instance can be
 * given directly as lazy-list item content. It shows the totals, then a full-width checkout button
 * whose click passes the shared cart, wallet and screen states to servicesHubCheckoutCart. The
 * bookingBusy state decides both whether the button is enabled and which label it shows.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.ServiceBookingCartLineDto
import com.qualeno.messenger.data.api.ServiceBookingDto
import kotlinx.coroutines.CoroutineScope

/** Cart summary item: totals, wallet checkout button and deposit note. */
internal class CartSummaryItem(
    private val cartSubtotal: MutableState<Double?>,
    private val cartDepositTotal: MutableState<Double?>,
    private val cartCurrency: MutableState<String>,
    private val bookingBusy: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val walletBalance: MutableState<Double>,
    private val error: MutableState<String?>,
    private val commerce: CommerceRepository,
    private val cartItems: MutableState<List<ServiceBookingCartLineDto>>,
    private val info: MutableState<String?>,
    private val walletCurrency: MutableState<String>,
    private val step: MutableState<ServicesStep>,
    private val loading: MutableState<Boolean>,
    private val bookings: MutableState<List<ServiceBookingDto>>,
) : @Composable (LazyItemScope) -> Unit {
    /**
     * Reading each state's value here subscribes this item to it, so the row recomposes when the
     * totals, currency or busy flag change.
     */
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // A null total prints as 0.00, and both figures use the single cartCurrency. For example,
        // subtotal 12.5, deposits null and currency EUR give "Subtotal 12.50 · deposits 0.00 EUR".
        // The decimal separator follows the default locale.
        Text(
            "Subtotal ${"%.2f".format(cartSubtotal.value ?: 0.0)} · deposits ${"%.2f".format(cartDepositTotal.value ?: 0.0)} ${cartCurrency.value}",
            fontWeight = FontWeight.SemiBold,
        )
        Spacer(Modifier.height(8.dp))
        // The checkout call runs only in the click callback, not during composition. While
        // bookingBusy is true the button is disabled, so no second checkout can start from here.
        Button(
            onClick = {
                servicesHubCheckoutCart(
                    scope, cartDepositTotal, walletBalance, error,
                    bookingBusy, commerce, cartItems, cartSubtotal,
                    info, walletCurrency, step, loading, bookings,
                )
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !bookingBusy.value,
        ) {
            // The label is keyed to the same flag that disables the button, so both change
            // together.
            Text(if (bookingBusy.value) "Checking out…" else "Checkout deposits from wallet")
        }
        Text(
            "Deposits are held in your wallet until the booking is completed.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
