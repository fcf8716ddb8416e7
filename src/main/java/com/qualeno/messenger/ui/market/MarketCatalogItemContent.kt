/*
 * Renders one storefront grid cell for the catalogue entry at a given index, with a product card
 * on top and a single action button under it. Whether the entry is a service or a good decides
 * both the card's add-to-cart action and which button appears. The class holds the cart, wallet,
 * address and message states and passes them into the action builders, so those handlers act on
 * state kept outside this cell.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.CatalogDto
import com.qualeno.messenger.data.api.isOutOfStock

import kotlinx.coroutines.CoroutineScope

// Storefront grid cell: product card followed by a "book" button for services or a "buy" button for goods.
class MarketCatalogItemContent(val items: List<CatalogDto>, val onOpenListing: Function1<CatalogDto, Unit>, val coroutineScope: CoroutineScope, val info: MutableState<String?>, val cartBusy: MutableState<Boolean>, val commerce: CommerceRepository, val error: MutableState<String?>, val cartCount: MutableState<Int>, val cartSubtotal: MutableState<Double>, val cartHint: MutableState<String?>, val cartViewCatalogueHint: MutableState<String>, val cartAddItemsCta: MutableState<String>, val cartEscrowHonesty: MutableState<String>, val cartCheckoutHonesty: MutableState<String>, val cartBusyHint: MutableState<String>, val cartErrorHint: MutableState<String>, val cartWalletHonesty: MutableState<String>, val cartMetaHonesty: MutableState<String>, val cartRetryHint: MutableState<String>, val cartCheckoutBusyHint: MutableState<String>, val cartCheckoutErrorHint: MutableState<String>, val cartAddBusyHint: MutableState<String>, val cartLoadBusyHint: MutableState<String>, val cartDismissHint: MutableState<String>, val cartCheckoutDismissHint: MutableState<String>, val cartSyncSuccessHonesty: MutableState<String>, val cartMetaEnforceHonesty: MutableState<String>, val cartCanCheckout: MutableState<Boolean>, val cartCanPayNow: MutableState<Boolean>, val cartNeedsStripeTopup: MutableState<Boolean>, val cartTopupShortfall: MutableState<Double>, val cartSuggestedTopup: MutableState<Double>, val cartPayAfterStripeHint: MutableState<String>, val cartFeeLabel: MutableState<String?>, val cartFeeError: MutableState<Boolean>, val balance: MutableState<Double?>, val currency: MutableState<String>, val onBookService: Function2<CatalogDto, String, Unit>, val businessUuid: String?, val selectedAddressId: MutableState<String?>) {
  // As an invoke operator, an instance can be called like a composable function with the grid item
  // scope and an index. The index must lie within items, or items[i] throws
  // IndexOutOfBoundsException.
  @Composable
  operator fun invoke(scope: LazyGridItemScope, i: Int) {
    val item: CatalogDto = items[i]
    // The match ignores case, so "Service" or "SERVICE" also counts as a service. Any other type
    // value is treated as a good.
    val isService: Boolean = item.type.equals("service", ignoreCase = true)
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
      // The card gets an add-to-cart handler only when all three hold: the entry is not a service,
      // it is not out of stock, and its uuid is non-null. Otherwise null is passed and the card
      // has no add action. For example, a service that has a uuid still gets null.
      MhbProductCard(item, MhbCardActions(onOpen = { onOpenListing(item) }, onAddToCart = if (!isService && !isOutOfStock(item) && item.uuid != null) addToCartAction(item, onOpenListing, coroutineScope, info, cartBusy, commerce, error, cartCount, cartSubtotal, cartHint, cartViewCatalogueHint, cartAddItemsCta, cartEscrowHonesty, cartCheckoutHonesty, cartBusyHint, cartErrorHint, cartWalletHonesty, cartMetaHonesty, cartRetryHint, cartCheckoutBusyHint, cartCheckoutErrorHint, cartAddBusyHint, cartLoadBusyHint, cartDismissHint, cartCheckoutDismissHint, cartSyncSuccessHonesty, cartMetaEnforceHonesty, cartCanCheckout, cartCanPayNow, cartNeedsStripeTopup, cartTopupShortfall, cartSuggestedTopup, cartPayAfterStripeHint, cartFeeLabel, cartFeeError, balance, currency) else null))
      if(isService) {
                // The Column's own scope is passed as this, together with the info state, to build
                // the click handler. The button has no enabled condition, so it stays clickable.
                TextButton(onClick = bookServiceAction(item, onBookService, businessUuid, this, info)) {
                  Text("Book appointment")
                }
      } else {
                // The enabled check repeats the stock and uuid tests used for the card's action.
                // It also turns the button off while cartBusy is true, which the card's action
                // does not check.
                TextButton(onClick = purchaseAction(item, onOpenListing, coroutineScope, info, cartBusy, commerce, selectedAddressId, balance, currency, error), enabled = !cartBusy.value && item.uuid != null && !isOutOfStock(item)) {
                  Text("Buy")
                }
      }
    }
  }
}
