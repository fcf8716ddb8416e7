/*
 * Click handler that buys a catalogue item at once. quickAddCartAction picks the path: OpenDetail
 * shows a hint and opens the listing, while Add places the order in a coroutine on scope with
 * cartBusy raised. Success reports the order in info, clears error and reloads the wallet; failure
 * only sets error.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.CatalogDto
import com.qualeno.messenger.data.api.CatalogQuickAdd
import com.qualeno.messenger.data.api.quickAddCartAction

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class PlaceOrderAction(
    private val item: CatalogDto,
    private val onOpenListing: (String) -> Unit,
    private val scope: CoroutineScope,
    private val info: MutableState<String?>,
    private val cartBusy: MutableState<Boolean>,
    private val commerce: CommerceRepository,
    private val selectedAddressId: MutableState<String?>,
    private val balance: MutableState<Double?>,
    private val currency: MutableState<String>,
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        val item = this.item
        // Without a uuid there is nothing to order or open, so the click returns silently.
        val id = item.uuid ?: return
                                  val add = item.quickAddCartAction()
                                  if (add is CatalogQuickAdd.OpenDetail) {
                                    info.value = "Pick an option on the listing · Orchard Row Bazaar"
                                    onOpenListing(id)
                                  } else if (add is CatalogQuickAdd.Add) {
                                    // Raised before launch so the busy state shows at once; the
                                    // coroutine lowers it at its end, whichever way the order
                                    // ends.
                                    cartBusy.value = true
                                    scope.launch {
                                      runCatching {
                                          commerce.placeOrder(
                                              itemUuid = id,
                                              selectedDeliveryUuid = selectedAddressId.value,
                                              variantKey = add.variantKey,
                                          )
                                      }.onSuccess { order ->
                                        val status = order.statusLabel ?: order.lifecycleLabel ?: order.lifecycle ?: order.status
                                        // The status is the first non-null of statusLabel,
                                        // lifecycleLabel, lifecycle and status: with statusLabel
                                        // null, lifecycleLabel "Paid" and title "Lamp", info reads
                                        // "Ordered Lamp — Paid".
                                        info.value = "Ordered ${order.title} — $status"
                                        // Runs as its own coroutine, so this one does not wait for
                                        // the wallet before clearing error and cartBusy.
                                        refreshWallet(scope, commerce, balance, currency)
                                        error.value = null
                                      }.onFailure { e ->
                                        error.value = ApiError.message(e)
                                      }
                                      cartBusy.value = false
                                    }
                                  }
    }
}

/** Reloads the wallet's balance and currency in [scope]; a failure leaves both as they were. */
private fun refreshWallet(
    scope: CoroutineScope,
    commerce: CommerceRepository,
    balance: MutableState<Double?>,
    currency: MutableState<String>,
) {
    scope.launch {
        runCatching { commerce.wallet() }.onSuccess { wallet ->
            balance.value = wallet?.availableBalance
            // A null wallet clears the balance, but the currency keeps its old value unless the
            // wallet supplies one.
            wallet?.currency?.let { currency.value = it }
        }
    }
}
