/*
 * Adds one catalogue item to the cart through the commerce repository. On success it posts a
 * confirmation, clears the error and passes every cart state holder to refreshCart so the cart
 * summary is reloaded. The caller owns all the MutableState values: this function writes only
 * info, error and cartBusy itself and forwards the rest. Any exception from the add call becomes a
 * readable message in error, and cartBusy is cleared afterwards either way.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.CatalogDto
import com.qualeno.messenger.data.api.CatalogQuickAdd

import kotlinx.coroutines.CoroutineScope

private suspend fun addToCartAndRefresh(
    commerce: CommerceRepository,
    item: CatalogDto,
    act: CatalogQuickAdd,
    info: MutableState<String?>,
    error: MutableState<String?>,
    scope: CoroutineScope,
    cartCount: MutableState<Int>,
    cartSubtotal: MutableState<Double?>,
    cartHint: MutableState<String?>,
    cartViewCatalogueHint: MutableState<String>,
    cartAddItemsCta: MutableState<String>,
    cartEscrowHonesty: MutableState<String>,
    cartCheckoutHonesty: MutableState<String>,
    cartBusyHint: MutableState<String>,
    cartErrorHint: MutableState<String>,
    cartWalletHonesty: MutableState<String>,
    cartMetaHonesty: MutableState<String>,
    cartRetryHint: MutableState<String>,
    cartCheckoutBusyHint: MutableState<String>,
    cartCheckoutErrorHint: MutableState<String>,
    cartAddBusyHint: MutableState<String>,
    cartLoadBusyHint: MutableState<String>,
    cartDismissHint: MutableState<String>,
    cartCheckoutDismissHint: MutableState<String>,
    cartSyncSuccessHonesty: MutableState<String>,
    cartMetaEnforceHonesty: MutableState<String>,
    cartCanCheckout: MutableState<Boolean>,
    cartCanPayNow: MutableState<Boolean>,
    cartNeedsStripeTopup: MutableState<Boolean>,
    cartTopupShortfall: MutableState<Double?>,
    cartSuggestedTopup: MutableState<Double?>,
    cartPayAfterStripeHint: MutableState<String>,
    cartFeeLabel: MutableState<String?>,
    cartFeeError: MutableState<String>,
    balance: MutableState<Double?>,
    currency: MutableState<String?>,
    cartBusy: MutableState<Boolean>,
) {
    // runCatching also wraps the non-null assertion on uuid and the cast to Add, so a null uuid or
    // a different action type ends up in onFailure rather than escaping.
    runCatching {
        commerce.addToCart(
            item.uuid!!,
            variantKey = (act as CatalogQuickAdd.Add).variantKey,
        )
    }.onSuccess { r ->
        val count = r.itemCount ?: 1
        // When the response has no itemCount, the count falls back to 1, so the message reads
        // "Added to cart (1)".
        info.value = "Added to cart ($count)"
        error.value = null
        // The same error state is passed on, so the refresh can set a message after the clear
        // above.
        refreshCart(
            scope,
            commerce,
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
            error,
        )
    }.onFailure { error.value = ApiError.message(it) }
    // Runs after both success and failure because runCatching does not rethrow, so the busy flag
    // is reset once the add attempt and its success handling have finished.
    cartBusy.value = false
}
