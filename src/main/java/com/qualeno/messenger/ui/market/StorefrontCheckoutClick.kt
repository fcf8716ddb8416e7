/*
 * Handles a tap on the cart checkout control by choosing one of two paths from a boolean state.
 * When a top-up is needed, it works out an amount and passes it to startStripeTopUp together with
 * the cart, wallet and hint states, the coroutine scope, the repository and the context. Otherwise
 * it only raises the checkout confirmation flag. The class keeps nothing of its own beyond the
 * references it is given, so each call reads the state values current at that moment.
 */
package com.qualeno.messenger.ui.market

import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.CommerceRepository
import kotlinx.coroutines.CoroutineScope

/**
 * Every constructor parameter is forwarded by name to startStripeTopUp, including the three top-up
 * states read here. A change to that function's parameter list therefore needs the same change in
 * this class.
 */
internal class StorefrontCheckoutClick(
    private val cartNeedsStripeTopup: MutableState<Boolean>,
    private val cartSuggestedTopup: MutableState<Double?>,
    private val cartTopupShortfall: MutableState<Double>,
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
    private val confirmCheckout: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        if (cartNeedsStripeTopup.value) {
            // A non-null suggested amount is used as it is; otherwise the shortfall is raised to
            // at least 0.5. For example, suggested 10.0 gives 10.0, null with shortfall 3.75 gives
            // 3.75, and null with a shortfall of 0.2, zero or a negative value gives 0.5.
            val suggested = cartSuggestedTopup.value ?: cartTopupShortfall.value.coerceAtLeast(0.5)
            // The top-up is started with openAfter set to false. confirmCheckout is passed along
            // rather than set here, so this branch never raises the confirmation flag itself.
            startStripeTopUp(
                scope = scope,
                cartBusy = cartBusy,
                commerce = commerce,
                context = context,
                error = error,
                info = info,
                balance = balance,
                cartCount = cartCount,
                cartSubtotal = cartSubtotal,
                cartHint = cartHint,
                cartViewCatalogueHint = cartViewCatalogueHint,
                cartAddItemsCta = cartAddItemsCta,
                cartEscrowHonesty = cartEscrowHonesty,
                cartCheckoutHonesty = cartCheckoutHonesty,
                cartBusyHint = cartBusyHint,
                cartErrorHint = cartErrorHint,
                cartWalletHonesty = cartWalletHonesty,
                cartMetaHonesty = cartMetaHonesty,
                cartRetryHint = cartRetryHint,
                cartCheckoutBusyHint = cartCheckoutBusyHint,
                cartCheckoutErrorHint = cartCheckoutErrorHint,
                cartAddBusyHint = cartAddBusyHint,
                cartLoadBusyHint = cartLoadBusyHint,
                cartDismissHint = cartDismissHint,
                cartCheckoutDismissHint = cartCheckoutDismissHint,
                cartSyncSuccessHonesty = cartSyncSuccessHonesty,
                cartMetaEnforceHonesty = cartMetaEnforceHonesty,
                cartCanCheckout = cartCanCheckout,
                cartCanPayNow = cartCanPayNow,
                cartNeedsStripeTopup = cartNeedsStripeTopup,
                cartTopupShortfall = cartTopupShortfall,
                cartSuggestedTopup = cartSuggestedTopup,
                cartPayAfterStripeHint = cartPayAfterStripeHint,
                cartFeeLabel = cartFeeLabel,
                cartFeeError = cartFeeError,
                currency = currency,
                confirmCheckout = confirmCheckout,
                amount = suggested,
                openAfter = false,
            )
        } else {
            // With no top-up needed, this flag is the only thing set, and checkout is not started
            // here; the confirmation step is left to whatever observes the flag.
            confirmCheckout.value = true
        }
    }
}
