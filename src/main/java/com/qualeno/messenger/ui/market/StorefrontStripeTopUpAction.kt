/*
 * Starts a Stripe top-up from a click that takes no arguments. It picks an amount and hands it to
 * startStripeTopUp, together with every cart, wallet and message state it holds. The class only
 * stores these states and forwards them unchanged in a fixed positional order. Adding or
 * reordering a parameter of startStripeTopUp therefore needs the same change in the call here.
 */
package com.qualeno.messenger.ui.market

import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.CommerceRepository
import kotlinx.coroutines.CoroutineScope

/**
 * Implementing Function0 lets an instance be passed directly wherever a () -> Unit click handler
 * is expected.
 */
internal class StorefrontStripeTopUpAction(
    private val cartSuggestedTopup: MutableState<Double?>,
    private val cartTopupShortfall: MutableState<Double>,
    private val cartNeedsStripeTopup: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val cartBusy: MutableState<Boolean>,
    private val commerce: CommerceRepository,
    private val context: Context,
    private val error: MutableState<String?>,
    private val info: MutableState<String?>,
    private val balance: MutableState<Double?>,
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
    private val cartPayAfterStripeHint: MutableState<String?>,
    private val cartFeeLabel: MutableState<String?>,
    private val cartFeeError: MutableState<String?>,
    private val currency: MutableState<String>,
    private val confirmCheckout: MutableState<Boolean>
) : Function0<Unit> {
    // The amount is read from the states at click time, not when the instance was built, so it
    // reflects their current values.
    override fun invoke() {
        // Without a suggested amount, top up the shortfall (at least 50) or a flat 50.
        val suggested = cartSuggestedTopup.value
            ?: maxOf(cartTopupShortfall.value, 50.0).takeIf {
                // takeIf gives null when no top-up is needed, which drops the amount to the flat
                // 50. With no suggestion and a top-up needed, a shortfall of 12.5 gives 50 and a
                // shortfall of 80 gives 80. When no top-up is needed, the amount is 50 whatever
                // the shortfall.
                cartNeedsStripeTopup.value
            }
            ?: 50.0
        // The chosen amount goes last. Because startStripeTopUp receives the very same state
        // objects, anything it writes into them is seen by every composable that reads them.
        startStripeTopUp(
            scope,
            cartBusy,
            commerce,
            context,
            error,
            info,
            balance,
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
            currency,
            confirmCheckout,
            suggested
        )
    }
}
