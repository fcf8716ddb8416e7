/*
 * Click handler for the catalogue's quick add-to-cart button. quickAddCartAction decides between
 * opening the listing so an option can be picked and adding straight to the cart. The add path
 * raises cartBusy, then hands the item, the chosen action and every cart, fee, top-up and wallet
 * state to addToCartJob inside a coroutine on scope, so all cart UI updates go through that one
 * call.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.CatalogDto
import com.qualeno.messenger.data.api.CatalogQuickAdd
import com.qualeno.messenger.data.api.quickAddCartAction

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds no state of its own: each field is a reference handed in by the caller, which this action
 * only writes or passes on.
 */
private class QuickAddAction(
    private val item: CatalogDto,
    private val onOpenListing: (String) -> Unit,
    private val scope: CoroutineScope,
    private val info: MutableState<String?>,
    private val cartBusy: MutableState<Boolean>,
    private val commerce: CommerceRepository,
    private val error: MutableState<String?>,
    private val cartCount: MutableState<Int>,
    private val cartSubtotal: MutableState<Double>,
    private val cartHint: MutableState<String?>,
    private val cartViewCatalogueHint: MutableState<String?>,
    private val cartAddItemsCta: MutableState<String?>,
    private val cartEscrowHonesty: MutableState<String?>,
    private val cartCheckoutHonesty: MutableState<String?>,
    private val cartBusyHint: MutableState<String?>,
    private val cartErrorHint: MutableState<String?>,
    private val cartWalletHonesty: MutableState<String?>,
    private val cartMetaHonesty: MutableState<String?>,
    private val cartRetryHint: MutableState<String?>,
    private val cartCheckoutBusyHint: MutableState<String?>,
    private val cartCheckoutErrorHint: MutableState<String?>,
    private val cartAddBusyHint: MutableState<String?>,
    private val cartLoadBusyHint: MutableState<String?>,
    private val cartDismissHint: MutableState<String?>,
    private val cartCheckoutDismissHint: MutableState<String?>,
    private val cartSyncSuccessHonesty: MutableState<String?>,
    private val cartMetaEnforceHonesty: MutableState<String?>,
    private val cartCanCheckout: MutableState<Boolean>,
    private val cartCanPayNow: MutableState<Boolean>,
    private val cartNeedsStripeTopup: MutableState<Boolean>,
    private val cartTopupShortfall: MutableState<Double?>,
    private val cartSuggestedTopup: MutableState<Double?>,
    private val cartPayAfterStripeHint: MutableState<String?>,
    private val cartFeeLabel: MutableState<String?>,
    private val cartFeeError: MutableState<String?>,
    private val balance: MutableState<Double?>,
    private val currency: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        val item = this.item
        val add = quickAddCartAction(item)
        if (add is CatalogQuickAdd.OpenDetail) {
          // Variant options live on the listing — open it to pick.
          info.value = "Pick an option on the listing · Orchard Row Bazaar"
          // A null or blank uuid skips opening the listing, but the hint above is still shown.
          item.uuid?.takeIf { it.isNotBlank() }?.let(onOpenListing)
        } else if (add is CatalogQuickAdd.Add) {
          // Raised before launch so the busy state appears at once; this method never lowers it
          // and only passes cartBusy to addToCartJob as the last argument.
          cartBusy.value = true
          scope.launch {
            // Arguments are positional, so their order must match addToCartJob's parameter list;
            // scope is passed too, and unlike the OpenDetail path a missing uuid does not stop
            // this call.
            addToCartJob(
                commerce, item, add, info, error, scope, cartCount, cartSubtotal, cartHint, cartViewCatalogueHint, cartAddItemsCta, cartEscrowHonesty, cartCheckoutHonesty, cartBusyHint, cartErrorHint, cartWalletHonesty, cartMetaHonesty, cartRetryHint, cartCheckoutBusyHint, cartCheckoutErrorHint, cartAddBusyHint, cartLoadBusyHint, cartDismissHint, cartCheckoutDismissHint, cartSyncSuccessHonesty, cartMetaEnforceHonesty, cartCanCheckout, cartCanPayNow, cartNeedsStripeTopup, cartTopupShortfall, cartSuggestedTopup, cartPayAfterStripeHint, cartFeeLabel, cartFeeError, balance, currency, cartBusy)
          }
        }
    }
}
