/*
 * Handles a checkout button press as a no-argument function and chooses one of two paths based on
 * the shared top-up flag. The class holds Compose state holders, a coroutine scope, a repository
 * and a context, and passes them on unchanged. Because the same holder objects are used, the
 * caller that builds this class, startStripeTopUp, checkoutRun and the button label all see each
 * other's writes. On the top-up path it works out a starting amount, closes the confirmation and
 * hands everything to startStripeTopUp. Otherwise it marks the cart busy and calls checkoutRun
 * inside a coroutine launched on the given scope.
 */
package com.qualeno.messenger.ui.market

import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.CommerceRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.max

/** Checkout click: starts a Stripe top-up when the cart needs one, otherwise runs checkout. */
class StorefrontCheckoutAddressClick(
    private val scope: CoroutineScope,
    private val cartNeedsStripeTopupState: MutableState<Boolean>,
    private val cartSuggestedTopupState: MutableState<Double?>,
    private val cartTopupShortfallState: MutableState<Double>,
    private val confirmCheckoutState: MutableState<Boolean>,
    private val cartBusyState: MutableState<Boolean>,
    private val commerce: CommerceRepository,
    private val context: Context,
    private val errorState: MutableState<String?>,
    private val infoState: MutableState<String?>,
    private val balanceState: MutableState<Double?>,
    private val cartCountState: MutableState<Int>,
    private val cartSubtotalState: MutableState<Double?>,
    private val cartHintState: MutableState<String?>,
    private val cartViewCatalogueHintState: MutableState<String?>,
    private val cartAddItemsCtaState: MutableState<String?>,
    private val cartEscrowHonestyState: MutableState<String?>,
    private val cartCheckoutHonestyState: MutableState<String?>,
    private val cartBusyHintState: MutableState<String?>,
    private val cartErrorHintState: MutableState<String?>,
    private val cartWalletHonestyState: MutableState<String?>,
    private val cartMetaHonestyState: MutableState<String?>,
    private val cartRetryHintState: MutableState<String?>,
    private val cartCheckoutBusyHintState: MutableState<String?>,
    private val cartCheckoutErrorHintState: MutableState<String?>,
    private val cartAddBusyHintState: MutableState<String?>,
    private val cartLoadBusyHintState: MutableState<String?>,
    private val cartDismissHintState: MutableState<String?>,
    private val cartCheckoutDismissHintState: MutableState<String?>,
    private val cartSyncSuccessHonestyState: MutableState<String?>,
    private val cartMetaEnforceHonestyState: MutableState<String?>,
    private val cartCanCheckoutState: MutableState<Boolean>,
    private val cartCanPayNowState: MutableState<Boolean>,
    private val cartPayAfterStripeHintState: MutableState<String?>,
    private val cartFeeLabelState: MutableState<String?>,
    private val cartFeeErrorState: MutableState<String?>,
    private val currencyState: MutableState<String>,
    private val selectedAddressIdState: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // The flag is read once when the click happens, so changing it later does not redirect a
        // click already handled. Only the top-up flag, the suggested amount and the shortfall are
        // read here. Every other holder is only forwarded.
        if (cartNeedsStripeTopupState.value) {
            // A non-null suggested amount from state always wins. When it is null, the shortfall
            // is used but raised to at least 0.5. For example, suggested 10.0 gives 10.0,
            // shortfall 3.75 gives 3.75, and shortfall 0.2 or a negative shortfall gives 0.5.
            val suggested = cartSuggestedTopupState.value
                ?: max(cartTopupShortfallState.value, 0.5)
            // The confirmation is cleared before the top-up is started. The same holder is also
            // passed on as confirmCheckout, so startStripeTopUp can read or change it afterwards.
            confirmCheckoutState.value = false
            // Each holder is passed under its own name, and the amount computed above goes in as
            // initialTopupUsd. The selected address is not passed on this path.
            startStripeTopUp(
                scope = scope,
                cartBusyState = cartBusyState,
                commerce = commerce,
                context = context,
                errorState = errorState,
                infoState = infoState,
                balanceState = balanceState,
                cartCountState = cartCountState,
                cartSubtotalState = cartSubtotalState,
                cartHintState = cartHintState,
                cartViewCatalogueHintState = cartViewCatalogueHintState,
                cartAddItemsCtaState = cartAddItemsCtaState,
                cartEscrowHonestyState = cartEscrowHonestyState,
                cartCheckoutHonestyState = cartCheckoutHonestyState,
                cartBusyHintState = cartBusyHintState,
                cartErrorHintState = cartErrorHintState,
                cartWalletHonestyState = cartWalletHonestyState,
                cartMetaHonestyState = cartMetaHonestyState,
                cartRetryHintState = cartRetryHintState,
                cartCheckoutBusyHintState = cartCheckoutBusyHintState,
                cartCheckoutErrorHintState = cartCheckoutErrorHintState,
                cartAddBusyHintState = cartAddBusyHintState,
                cartLoadBusyHintState = cartLoadBusyHintState,
                cartDismissHintState = cartDismissHintState,
                cartCheckoutDismissHintState = cartCheckoutDismissHintState,
                cartSyncSuccessHonestyState = cartSyncSuccessHonestyState,
                cartMetaEnforceHonestyState = cartMetaEnforceHonestyState,
                cartCanCheckoutState = cartCanCheckoutState,
                cartCanPayNowState = cartCanPayNowState,
                cartNeedsStripeTopupState = cartNeedsStripeTopupState,
                cartTopupShortfallState = cartTopupShortfallState,
                cartSuggestedTopupState = cartSuggestedTopupState,
                cartPayAfterStripeHintState = cartPayAfterStripeHintState,
                cartFeeLabelState = cartFeeLabelState,
                cartFeeErrorState = cartFeeErrorState,
                currencyState = currencyState,
                confirmCheckout = confirmCheckoutState,
                initialTopupUsd = suggested,
            )
            // This return keeps the two paths exclusive. Without it, the same click would also set
            // the cart busy and launch checkout right after starting the top-up.
            return
        }
        // Busy is set synchronously, before the coroutine starts, so the button label switches to
        // the ellipsis at once. Nothing in this method sets busy back to false; checkoutRun
        // receives the holder. The confirmation flag is not cleared here either; it is handed to
        // checkoutRun as confirmCheckout.
        cartBusyState.value = true
        // launch returns immediately, so invoke finishes before checkout does. The returned Job is
        // not kept, so only the scope itself can cancel this work.
        scope.launch {
            // The selected address is passed as its holder rather than its current value, so
            // checkoutRun reads whatever address is selected at the moment it looks. Only this
            // path receives it.
            checkoutRun(
                commerce = commerce,
                selectedAddressId = selectedAddressIdState,
                confirmCheckout = confirmCheckoutState,
                infoState = infoState,
                scope = scope,
                balanceState = balanceState,
                currencyState = currencyState,
                cartCountState = cartCountState,
                cartSubtotalState = cartSubtotalState,
                cartHintState = cartHintState,
                cartViewCatalogueHintState = cartViewCatalogueHintState,
                cartAddItemsCtaState = cartAddItemsCtaState,
                cartEscrowHonestyState = cartEscrowHonestyState,
                cartCheckoutHonestyState = cartCheckoutHonestyState,
                cartBusyHintState = cartBusyHintState,
                cartErrorHintState = cartErrorHintState,
                cartWalletHonestyState = cartWalletHonestyState,
                cartMetaHonestyState = cartMetaHonestyState,
                cartRetryHintState = cartRetryHintState,
                cartCheckoutBusyHintState = cartCheckoutBusyHintState,
                cartCheckoutErrorHintState = cartCheckoutErrorHintState,
                cartAddBusyHintState = cartAddBusyHintState,
                cartLoadBusyHintState = cartLoadBusyHintState,
                cartDismissHintState = cartDismissHintState,
                cartCheckoutDismissHintState = cartCheckoutDismissHintState,
                cartSyncSuccessHonestyState = cartSyncSuccessHonestyState,
                cartMetaEnforceHonestyState = cartMetaEnforceHonestyState,
                cartCanCheckoutState = cartCanCheckoutState,
                cartCanPayNowState = cartCanPayNowState,
                cartNeedsStripeTopupState = cartNeedsStripeTopupState,
                cartTopupShortfallState = cartTopupShortfallState,
                cartSuggestedTopupState = cartSuggestedTopupState,
                cartPayAfterStripeHintState = cartPayAfterStripeHintState,
                cartFeeLabelState = cartFeeLabelState,
                cartFeeErrorState = cartFeeErrorState,
                errorState = errorState,
                cartBusyState = cartBusyState,
            )
        }
    }
}
