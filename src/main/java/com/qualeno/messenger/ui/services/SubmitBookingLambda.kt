/*
 * Wraps submitBooking in a remembered callback taking one Boolean, which is forwarded as
 * approveDepositCharge. Alongside it go the payment choice, selected slot, offering, service,
 * staff, location, wallet, step, bookings and slot-loading holders. The callback does no work
 * beyond this forwarding, so every deposit, wallet or navigation rule lives in submitBooking.
 * Because the holders are captured rather than their values, submitBooking sees their contents at
 * the time of the call.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.BusinessDto
import com.qualeno.messenger.data.api.CatalogDto
import com.qualeno.messenger.data.api.ServiceBookingDto
import com.qualeno.messenger.data.api.ServiceSlotDto
import com.qualeno.messenger.data.api.ServiceTaxonomyDto
import kotlinx.coroutines.CoroutineScope

/**
 * All twenty-eight parameters are remember keys. Most are state holders that keep their identity
 * across recompositions, but onMessageStaff is an ordinary function value. If the caller passes a
 * fresh lambda on every recomposition, the keys compare unequal and a new callback is created each
 * time; a stable callback needs a remembered onMessageStaff.
 */
@Composable
internal fun servicesScreenSubmitBookingLambda(
    scope: CoroutineScope,
    payNow: MutableState<Boolean>,
    profile: MutableState<BusinessDto?>,
    selectedSlot: MutableState<ServiceSlotDto?>,
    selectedOffering: MutableState<CatalogDto?>,
    depositPercent: MutableState<Int>,
    walletBalance: MutableState<Double>,
    error: MutableState<String?>,
    bookingBusy: MutableState<Boolean>,
    commerce: CommerceRepository,
    selectedService: MutableState<ServiceTaxonomyDto?>,
    selectedStaffUuid: MutableState<String>,
    city: MutableState<String>,
    area: MutableState<String?>,
    onMessageStaff: (Long, String) -> Unit,
    info: MutableState<String?>,
    loading: MutableState<Boolean>,
    bookDate: MutableState<String>,
    slots: MutableState<List<ServiceSlotDto>>,
    waitlistCta: MutableState<String>,
    waitlistComingSoon: MutableState<String>,
    waitlistHonesty: MutableState<String>,
    packageCta: MutableState<String>,
    packageComingSoon: MutableState<String>,
    packageHonesty: MutableState<String>,
    walletCurrency: MutableState<String>,
    step: MutableState<ServicesStep>,
    bookings: MutableState<List<ServiceBookingDto>>,
): (Boolean) -> Unit = remember(
    scope,
    payNow,
    profile,
    selectedSlot,
    selectedOffering,
    depositPercent,
    walletBalance,
    error,
    bookingBusy,
    commerce,
    selectedService,
    selectedStaffUuid,
    city,
    area,
    onMessageStaff,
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
    walletCurrency,
    step,
    bookings,
) {
    { approveDepositCharge ->
        submitBooking(
            scope = scope,
            payNow = payNow,
            profile = profile,
            selectedSlot = selectedSlot,
            selectedOffering = selectedOffering,
            depositPercent = depositPercent,
            walletBalance = walletBalance,
            error = error,
            bookingBusy = bookingBusy,
            commerce = commerce,
            selectedService = selectedService,
            selectedStaffUuid = selectedStaffUuid,
            city = city,
            area = area,
            onMessageStaff = onMessageStaff,
            info = info,
            loading = loading,
            bookDate = bookDate,
            slots = slots,
            waitlistCta = waitlistCta,
            waitlistComingSoon = waitlistComingSoon,
            waitlistHonesty = waitlistHonesty,
            packageCta = packageCta,
            packageComingSoon = packageComingSoon,
            packageHonesty = packageHonesty,
            walletCurrency = walletCurrency,
            step = step,
            bookings = bookings,
            approveDepositCharge = approveDepositCharge,
        )
    }
}
