/*
 * Runs the storefront's cart checkout through the repository and writes the outcome into Compose
 * MutableState holders that the screen reads. The suspend function reads the selected address and
 * calls checkoutCart. On success it closes the confirmation, posts a summary, and starts a wallet
 * and cart reload. On failure it builds an error text from the exception and the current cart
 * hints, then reloads the cart. Small private extensions name each state read or write, the two
 * scope extensions forward to storefrontLoadWallet and refreshCart, and cartBusy is cleared last
 * on both paths.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.CartCheckoutResponse
import kotlinx.coroutines.CoroutineScope

/** Checks out the whole cart, then refreshes the wallet and the cart; on failure shows the error and refreshes the cart. */
internal suspend fun storefrontCheckout(
    scope: CoroutineScope,
    repository: CommerceRepository,
    selectedAddressId: MutableState<String?>,
    confirmCheckout: MutableState<Boolean>,
    info: MutableState<String?>,
    balance: MutableState<Double?>,
    currency: MutableState<String>,
    cartCount: MutableState<Int>,
    cartSubtotal: MutableState<Double>,
    cartHint: MutableState<String?>,
    cartViewCatalogueHint: MutableState<String?>,
    cartAddItemsCta: MutableState<String?>,
    cartEscrowHonesty: MutableState<String?>,
    cartCheckoutHonesty: MutableState<String?>,
    cartBusyHint: MutableState<String?>,
    cartErrorHint: MutableState<String?>,
    cartWalletHonesty: MutableState<String?>,
    cartMetaHonesty: MutableState<String?>,
    cartRetryHint: MutableState<String?>,
    cartCheckoutBusyHint: MutableState<String?>,
    cartCheckoutErrorHint: MutableState<String?>,
    cartAddBusyHint: MutableState<String?>,
    cartLoadBusyHint: MutableState<String?>,
    cartDismissHint: MutableState<String?>,
    cartCheckoutDismissHint: MutableState<String?>,
    cartSyncSuccessHonesty: MutableState<String?>,
    cartMetaEnforceHonesty: MutableState<String?>,
    cartCanCheckout: MutableState<Boolean>,
    cartCanPayNow: MutableState<Boolean>,
    cartNeedsStripeTopup: MutableState<Boolean>,
    cartTopupShortfall: MutableState<Double>,
    cartSuggestedTopup: MutableState<Double?>,
    cartPayAfterStripeHint: MutableState<String?>,
    cartFeeLabel: MutableState<String?>,
    cartFeeError: MutableState<String?>,
    error: MutableState<String?>,
    cartBusy: MutableState<Boolean>,
) {
    // Any throwable from checkoutCart is caught here and sent to onFailure rather than thrown to
    // the caller, so exactly one of the two branches runs.
    runCatching<CartCheckoutResponse> {
        // A null address id is passed on unchanged; whether checkoutCart accepts it is decided by
        // the repository.
        repository.checkoutCart(
            addressId = selectedAddressId.readSelectedAddressId(),
        )
    }
        .onSuccess { result ->
            confirmCheckout.setConfirmCheckout(false)
            // Both parts are always non-null, since one is a literal and the other falls back to a
            // default. Example: orderCount 2 and checkoutHonesty null give "Checked out 2 order(s)
            // — pending = escrow held", and a null orderCount shows as 0.
            info.setInfo(
                listOfNotNull(
                    "Checked out ${result.orderCount ?: 0} order(s)",
                    result.checkoutHonesty ?: "pending = escrow held",
                ).joinToString(" — "),
            )
            // The wallet is reloaded only after a successful checkout; the failure branch leaves
            // balance and currency as they were.
            scope.refreshWallet(repository, balance, currency)
            // Gets the shared error, balance and currency holders along with every cart holder, so
            // the reload can write to those as well.
            scope.refreshCart(
                repository, cartCount, cartSubtotal, cartHint, cartViewCatalogueHint, cartAddItemsCta,
                cartEscrowHonesty, cartCheckoutHonesty, cartBusyHint, cartErrorHint, cartWalletHonesty,
                cartMetaHonesty, cartRetryHint, cartCheckoutBusyHint, cartCheckoutErrorHint,
                cartAddBusyHint, cartLoadBusyHint, cartDismissHint, cartCheckoutDismissHint,
                cartSyncSuccessHonesty, cartMetaEnforceHonesty, cartCanCheckout, cartCanPayNow,
                cartNeedsStripeTopup, cartTopupShortfall, cartSuggestedTopup, cartPayAfterStripeHint,
                cartFeeLabel, cartFeeError, balance, currency, error,
            )
            // Clears any error text left by an earlier failed attempt once this checkout has
            // succeeded.
            error.setError(null)
        }
        .onFailure { e ->
            error.setError(
                listOfNotNull(
                    ApiError.message(e),
                    cartCheckoutErrorHint.readCartCheckoutErrorHint() ?: cartRetryHint.readCartRetryHint(),
                ).joinToString("\n"),
            )
            // The error text above joins, by newlines, whichever of ApiError.message(e) and the
            // checkout error hint are non-null; the retry hint is used only when the checkout hint
            // is null. For example, "Timeout" with retry hint "Try again" gives "Timeout\nTry
            // again". Those hints are read before this reload, so the text uses their values from
            // the previous load.
            scope.refreshCart(
                repository, cartCount, cartSubtotal, cartHint, cartViewCatalogueHint, cartAddItemsCta,
                cartEscrowHonesty, cartCheckoutHonesty, cartBusyHint, cartErrorHint, cartWalletHonesty,
                cartMetaHonesty, cartRetryHint, cartCheckoutBusyHint, cartCheckoutErrorHint,
                cartAddBusyHint, cartLoadBusyHint, cartDismissHint, cartCheckoutDismissHint,
                cartSyncSuccessHonesty, cartMetaEnforceHonesty, cartCanCheckout, cartCanPayNow,
                cartNeedsStripeTopup, cartTopupShortfall, cartSuggestedTopup, cartPayAfterStripeHint,
                cartFeeLabel, cartFeeError, balance, currency, error,
            )
        }
    // Runs after whichever branch ran, so the busy flag is cleared on success and on failure
    // alike.
    cartBusy.setCartBusy(false)
}

/**
 * This helper and the ones below it only read or write the value of the holder passed; they add no
 * checks or conversions.
 */
private fun MutableState<String?>.readSelectedAddressId(): String? = this.value

private fun MutableState<Boolean>.setConfirmCheckout(value: Boolean) { this.value = value }

private fun MutableState<String?>.setInfo(value: String?) { this.value = value }

/**
 * Shared by both branches; the success branch passes null to clear the message.
 */
private fun MutableState<String?>.setError(value: String?) { this.value = value }

/**
 * Read only in the failure branch, before the cart reload is started.
 */
private fun MutableState<String?>.readCartCheckoutErrorHint(): String? = this.value

/**
 * Serves only as the fallback when the checkout error hint is null.
 */
private fun MutableState<String?>.readCartRetryHint(): String? = this.value

private fun MutableState<Boolean>.setCartBusy(value: Boolean) { this.value = value }

/**
 * Passes the receiver scope as the first argument of storefrontLoadWallet and returns whatever
 * that call returns.
 */
private fun CoroutineScope.refreshWallet(
    repository: CommerceRepository,
    balance: MutableState<Double?>,
    currency: MutableState<String>,
) = storefrontLoadWallet(this, repository, balance, currency)

/**
 * Lets the checkout call refreshCart with the scope as receiver. The body passes this as the first
 * argument to the refreshCart that takes the scope explicitly, keeping every other argument in the
 * same order.
 */
private fun CoroutineScope.refreshCart(
    repository: CommerceRepository,
    cartCount: MutableState<Int>,
    cartSubtotal: MutableState<Double>,
    cartHint: MutableState<String?>,
    cartViewCatalogueHint: MutableState<String?>,
    cartAddItemsCta: MutableState<String?>,
    cartEscrowHonesty: MutableState<String?>,
    cartCheckoutHonesty: MutableState<String?>,
    cartBusyHint: MutableState<String?>,
    cartErrorHint: MutableState<String?>,
    cartWalletHonesty: MutableState<String?>,
    cartMetaHonesty: MutableState<String?>,
    cartRetryHint: MutableState<String?>,
    cartCheckoutBusyHint: MutableState<String?>,
    cartCheckoutErrorHint: MutableState<String?>,
    cartAddBusyHint: MutableState<String?>,
    cartLoadBusyHint: MutableState<String?>,
    cartDismissHint: MutableState<String?>,
    cartCheckoutDismissHint: MutableState<String?>,
    cartSyncSuccessHonesty: MutableState<String?>,
    cartMetaEnforceHonesty: MutableState<String?>,
    cartCanCheckout: MutableState<Boolean>,
    cartCanPayNow: MutableState<Boolean>,
    cartNeedsStripeTopup: MutableState<Boolean>,
    cartTopupShortfall: MutableState<Double>,
    cartSuggestedTopup: MutableState<Double?>,
    cartPayAfterStripeHint: MutableState<String?>,
    cartFeeLabel: MutableState<String?>,
    cartFeeError: MutableState<String?>,
    balance: MutableState<Double?>,
    currency: MutableState<String>,
    error: MutableState<String?>,
) = refreshCart(
    this, repository, cartCount, cartSubtotal, cartHint, cartViewCatalogueHint, cartAddItemsCta,
    cartEscrowHonesty, cartCheckoutHonesty, cartBusyHint, cartErrorHint, cartWalletHonesty,
    cartMetaHonesty, cartRetryHint, cartCheckoutBusyHint, cartCheckoutErrorHint,
    cartAddBusyHint, cartLoadBusyHint, cartDismissHint, cartCheckoutDismissHint,
    cartSyncSuccessHonesty, cartMetaEnforceHonesty, cartCanCheckout, cartCanPayNow,
    cartNeedsStripeTopup, cartTopupShortfall, cartSuggestedTopup, cartPayAfterStripeHint,
    cartFeeLabel, cartFeeError, balance, currency, error,
)
