/*
 * Wraps the add-to-cart step as a no-argument callable that can be passed wherever a () -> Unit
 * callback is expected. The constructor captures the coroutine scope, the commerce repository and
 * the screen's MutableState holders, and invoke hands all of them to servicesHubScreenAddToCart.
 * The holders are passed as references, not as snapshots of their values. So any value written
 * through them is seen by the composables that created and read those same holders.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.BusinessDto
import com.qualeno.messenger.data.api.CatalogDto
import com.qualeno.messenger.data.api.ServiceBookingCartLineDto
import com.qualeno.messenger.data.api.ServiceSlotDto
import com.qualeno.messenger.data.api.ServiceTaxonomyDto
import kotlinx.coroutines.CoroutineScope

/** Adds the current configuration to the cart. */
internal class AddToCartAction(
    private val scope: CoroutineScope,
    private val profile: MutableState<BusinessDto?>,
    private val selectedSlot: MutableState<ServiceSlotDto?>,
    private val bookingBusy: MutableState<Boolean>,
    private val commerce: CommerceRepository,
    private val selectedOffering: MutableState<CatalogDto?>,
    private val selectedService: MutableState<ServiceTaxonomyDto?>,
    private val depositPercent: MutableState<Int>,
    private val selectedStaffUuid: MutableState<String>,
    private val city: MutableState<String>,
    private val area: MutableState<String?>,
    private val cartItems: MutableState<List<ServiceBookingCartLineDto>>,
    private val cartDepositTotal: MutableState<Double?>,
    private val cartSubtotal: MutableState<Double?>,
    private val walletCurrency: MutableState<String>,
    private val cartCurrency: MutableState<String>,
    private val error: MutableState<String?>,
    private val info: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val bookDate: MutableState<String>,
    private val slots: MutableState<List<ServiceSlotDto>>,
    private val waitlistCta: MutableState<String>,
    private val waitlistComingSoon: MutableState<String>,
    private val waitlistHonesty: MutableState<String>,
    private val packageCta: MutableState<String>,
    private val packageComingSoon: MutableState<String>,
    private val packageHonesty: MutableState<String>,
    private val walletBalance: MutableState<Double>,
    private val step: MutableState<ServicesStep>,
) : () -> Unit {
    // Takes no input and returns nothing. The values the call uses are read from the captured
    // states when the call runs, not when this object is built, so each call sees the latest
    // selection.
    override fun invoke() {
        // Arguments are positional and must stay in the callee's parameter order. Many of them
        // share a type, such as the MutableState<String> holders for city, currencies and the
        // waitlist and package texts. Swapping two of those would still compile but would feed the
        // wrong state.
        servicesHubScreenAddToCart(
            scope,
            profile,
            selectedSlot,
            bookingBusy,
            commerce,
            selectedOffering,
            selectedService,
            depositPercent,
            selectedStaffUuid,
            city,
            area,
            cartItems,
            cartDepositTotal,
            cartSubtotal,
            walletCurrency,
            cartCurrency,
            error,
            info,
            loading,
            bookDate,
            slots,
            waitlistCta,
            waitlistComingSoon,
            waitlistHonesty,
            packageCta,
            packageComingSoon,
            packageHonesty,
            walletBalance,
            step,
        )
    }
}
