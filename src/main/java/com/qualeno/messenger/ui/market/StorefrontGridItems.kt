/*
 * Fills a lazy grid with one card per visible catalogue entry, giving each cell a stable key and a
 * content type so Compose can reuse cells. StorefrontGridItems gives the grid a key provider, a
 * content-type provider and a CatalogItemContent, and all three read the same list by index.
 * Tapping a card opens its listing. Its button either books a service or adds a product to the
 * cart. Adding a product sets the shared cartBusy flag and calls the repository in the given
 * coroutine scope. It then writes info or error, clears the flag and calls refreshCart with every
 * cart state holder passed through.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.CatalogDto

import com.qualeno.messenger.data.api.ApiError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Grid builder for the storefront catalogue. */
internal class StorefrontGridItems(
    private val visibleCatalogs: List<CatalogDto>,
    private val onOpenListing: (id: String) -> Unit,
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
    private val cartTopupShortfall: MutableState<Double>,
    private val cartSuggestedTopup: MutableState<Double?>,
    private val cartPayAfterStripeHint: MutableState<String?>,
    private val cartFeeLabel: MutableState<String?>,
    private val cartFeeError: MutableState<String?>,
    private val balance: MutableState<Double?>,
    private val currency: MutableState<String>,
    private val onBookService: (peerApiUserId: String?, peerLabel: String?) -> Unit,
    private val businessUuid: String,
    private val selectedAddressId: MutableState<String?>,
) {
    // Adds visibleCatalogs.size cells to the grid. Key, content type and content all read the same
    // list by index, so the count and every lookup stay aligned. Every state holder is passed on
    // unchanged, so a cell's writes reach the screen that owns them.
    operator fun invoke(gridScope: LazyGridScope) {
        // CatalogKeySource is never null, so the let below always builds a key provider and every
        // cell gets a key.
        val idKey: ((CatalogDto) -> Any)? = CatalogKeySource
        // Typed as nullable to match CatalogContentTypeProvider, which yields a null content type
        // when it is given no selector.
        val catalogContentTypeKey: ((CatalogDto) -> Any?)? = CatalogContentTypeSource
        // span = null gives each entry the grid's default span of one cell. The final let wraps
        // CatalogItemContent's two-argument invoke in a LazyGridItemScope receiver lambda and
        // passes that scope as this.
        gridScope.items(
            count = visibleCatalogs.size,
            key = idKey?.let { CatalogKeyProvider(it, visibleCatalogs) },
            span = null,
            contentType = CatalogContentTypeProvider(catalogContentTypeKey, visibleCatalogs),
            itemContent = CatalogItemContent(
                visibleCatalogs,
                onOpenListing,
                scope,
                info,
                cartBusy,
                commerce,
                error,
                cartCount,
                cartSubtotal,
                cartHint,
                cartViewCatalogueHint,
                cartAddItemsCta,
                cartEscrowHonesty,
                cartCheckoutHonesty,
                cartBusyHint,
                cartErrorHint,
                cartWalletHonesty,
                cartMetaHonesty,
                cartRetryHint,
                cartCheckoutBusyHint,
                cartCheckoutErrorHint,
                cartAddBusyHint,
                cartLoadBusyHint,
                cartDismissHint,
                cartCheckoutDismissHint,
                cartSyncSuccessHonesty,
                cartMetaEnforceHonesty,
                cartCanCheckout,
                cartCanPayNow,
                cartNeedsStripeTopup,
                cartTopupShortfall,
                cartSuggestedTopup,
                cartPayAfterStripeHint,
                cartFeeLabel,
                cartFeeError,
                balance,
                currency,
                onBookService,
                businessUuid,
                selectedAddressId,
            ).let { content -> { index -> content(this, index) } },
        )
    }
}

/** The lazy-grid key of a catalogue item: its uuid (empty when it has none). */
private val CatalogKeySource: (CatalogDto) -> Any = { it.uuid ?: "" }

/** Products and services are drawn differently, so they are kept apart when cells are reused. */
private val CatalogContentTypeSource: (CatalogDto) -> Any? = { it.type ?: "product" }

/** The key of the grid's cell [index], taken from [items]; an item without a uuid is keyed by its position. */
private class CatalogKeyProvider(
    private val key: (CatalogDto) -> Any,
    private val items: List<CatalogDto>,
) : (Int) -> Any {
    /**
     * Example: if items[3] has uuid "a1", the key is "a1". If its uuid is null, the key is
     * "catalog-position:3". Lazy grid keys must be unique, so two entries with the same uuid would
     * clash.
     */
    override fun invoke(index: Int): Any =
        if (items[index].uuid != null) key(items[index]) else "catalog-position:$index"
}

/** The content type of the grid's cell [index]; null without a selector. */
private class CatalogContentTypeProvider(
    private val contentType: ((CatalogDto) -> Any?)?,
    private val items: List<CatalogDto>,
) : (Int) -> Any? {
    /**
     * With CatalogContentTypeSource, an item typed "service" gets "service" and an item with no
     * type gets "product". Untyped items therefore share reusable cells with products.
     */
    override fun invoke(index: Int): Any? = contentType?.invoke(items[index])
}

/**
 * One catalogue cell: title and price open the listing; a product is added to the cart (then the
 * cart is reloaded), a service is booked through [onBookService].
 */
private class CatalogItemContent(
    private val items: List<CatalogDto>,
    private val onOpenListing: (id: String) -> Unit,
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
    private val cartTopupShortfall: MutableState<Double>,
    private val cartSuggestedTopup: MutableState<Double?>,
    private val cartPayAfterStripeHint: MutableState<String?>,
    private val cartFeeLabel: MutableState<String?>,
    private val cartFeeError: MutableState<String?>,
    private val balance: MutableState<Double?>,
    private val currency: MutableState<String>,
    private val onBookService: (peerApiUserId: String?, peerLabel: String?) -> Unit,
    private val businessUuid: String,
    private val selectedAddressId: MutableState<String?>,
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyGridItemScope, index: Int) {
        // Indexes the list given at construction, so index must be below its size. The count
        // passed to items ensures this.
        val item = items[index]
        // A null type compares as not equal, so untyped entries render as products here. This
        // matches the "product" default used for the content type.
        val isService = item.type.equals("service", ignoreCase = true)
        // Tapping the card opens the listing only when the item has a uuid. Without one the click
        // does nothing.
        Card(Modifier.padding(4.dp).fillMaxWidth().clickable { item.uuid?.let(onOpenListing) }) {
            Column(Modifier.padding(8.dp)) {
                Text(item.title ?: "Item", fontWeight = FontWeight.SemiBold, maxLines = 2)
                // Falls back from priceLabel to effectivePrice, then price, then 0.0, followed by
                // the item's currency or else the screen currency. Example: no label or effective
                // price, price 12.5, no item currency and screen currency EUR give "12.5 EUR".
                Text(
                    item.priceLabel ?: "${item.effectivePrice ?: item.price ?: 0.0} ${item.currency ?: currency.value}",
                    style = MaterialTheme.typography.bodySmall,
                )
                if (isService) {
                    // Passes the owner id as a string, or null when it is absent. The peer label
                    // is the business name, or the title when there is no business name.
                    TextButton(onClick = { onBookService(item.ownerUserId?.toString(), item.businessName ?: item.title) }) {
                        Text("Book")
                    }
                } else {
                    TextButton(
                        onClick = { item.uuid?.let { addToCart(it) } },
                        enabled = !cartBusy.value && item.uuid != null && item.inStock != false,
                    ) {
                        // Only an explicit false shows "Out of stock". A cell with no uuid still
                        // reads "Add to cart" but stays disabled.
                        Text(if (item.inStock == false) "Out of stock" else "Add to cart")
                    }
                }
            }
        }
    }

    private fun addToCart(catalogUuid: String) {
        // Set before launching, so every add button disables on the next recomposition, before the
        // request starts.
        cartBusy.value = true
        scope.launch {
            // Any exception from the repository call is caught, so a failed add writes a message
            // instead of ending the coroutine.
            runCatching { commerce.addToCart(catalogUuid) }
                .onSuccess {
                    // On success the info text is set and any earlier error is cleared.
                    info.value = "Added to cart"
                    error.value = null
                }
                .onFailure { error.value = ApiError.message(it) }
            // Cleared after either outcome, so the buttons enable again even when the add failed.
            cartBusy.value = false
            // Called after success and failure alike, in the same scope. It receives every cart
            // field, the balance, the currency and the error state this cell was given.
            refreshCart(
                scope, commerce, cartCount, cartSubtotal, cartHint, cartViewCatalogueHint, cartAddItemsCta,
                cartEscrowHonesty, cartCheckoutHonesty, cartBusyHint, cartErrorHint, cartWalletHonesty,
                cartMetaHonesty, cartRetryHint, cartCheckoutBusyHint, cartCheckoutErrorHint,
                cartAddBusyHint, cartLoadBusyHint, cartDismissHint, cartCheckoutDismissHint,
                cartSyncSuccessHonesty, cartMetaEnforceHonesty, cartCanCheckout, cartCanPayNow,
                cartNeedsStripeTopup, cartTopupShortfall, cartSuggestedTopup, cartPayAfterStripeHint,
                cartFeeLabel, cartFeeError, balance, currency, error,
            )
        }
    }
}
