/*
 * Packs a storefront screen's state holders into a no-argument function object the UI can call to
 * refresh. Each call clears the error, hands every cart state plus balance, currency and error to
 * refreshCart, and then reloads balance and currency through the private refreshWallet wrapper.
 * Both loaders get the same CoroutineScope and CommerceRepository, and balance and currency are
 * passed to both, so the cart and wallet paths share those two state holders.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.CommerceRepository

import kotlinx.coroutines.CoroutineScope

/**
 * Clears the storefront error, then reloads the cart and the wallet balance.
 */
internal class StorefrontRefreshAction(
    private val error: MutableState<String?>,
    private val scope: CoroutineScope,
    private val commerce: CommerceRepository,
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
) : () -> Unit {
    override fun invoke() {
        // Clearing first removes any message left from an earlier failure before the reload
        // starts; of the two loaders, only refreshCart receives this error state, so only it can
        // set a new one here.
        error.value = null
        // Arguments are positional and must follow refreshCart's parameter order exactly; many
        // neighbours share the type MutableState<String?>, so swapping two still compiles but
        // routes text into the wrong state.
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
        // Runs after refreshCart returns, and receives the same balance and currency holders that
        // refreshCart was given.
        refreshWallet(scope, commerce, balance, currency)
    }
}

/**
 * Forwards its arguments unchanged to storefrontLoadWallet and is visible only inside this file.
 */
private fun refreshWallet(
    scope: CoroutineScope,
    commerce: CommerceRepository,
    balance: MutableState<Double?>,
    currency: MutableState<String>,
) = storefrontLoadWallet(scope, commerce, balance, currency)
