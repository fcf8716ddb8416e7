/*
 * Supplies the date-picker callback for the booking flow. Given a day offset, it stores the
 * resulting date into bookDate and then calls loadSlots with the shared booking state. The
 * callback is remembered over all its inputs, so it keeps one identity while the same holders,
 * scope and repository are passed. It reads current state values only when invoked.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.BusinessDto
import com.qualeno.messenger.data.api.CatalogDto
import com.qualeno.messenger.data.api.ServiceSlotDto
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun servicesScreenBookDateSelectedLambda(
    bookDate: MutableState<String>,
    scope: CoroutineScope,
    profile: MutableState<BusinessDto?>,
    selectedOffering: MutableState<CatalogDto?>,
    loading: MutableState<Boolean>,
    commerce: CommerceRepository,
    selectedStaffUuid: MutableState<String>,
    slots: MutableState<List<ServiceSlotDto>>,
    selectedSlot: MutableState<ServiceSlotDto?>,
    waitlistCta: MutableState<String>,
    waitlistComingSoon: MutableState<String>,
    waitlistHonesty: MutableState<String>,
    packageCta: MutableState<String>,
    packageComingSoon: MutableState<String>,
    packageHonesty: MutableState<String>,
    info: MutableState<String?>,
    error: MutableState<String?>,
    walletBalance: MutableState<Double>,
    walletCurrency: MutableState<String>,
): (Int) -> Unit = remember(
    bookDate,
    scope,
    profile,
    selectedOffering,
    loading,
    commerce,
    selectedStaffUuid,
    slots,
    selectedSlot,
    waitlistCta,
    waitlistComingSoon,
    waitlistHonesty,
    packageCta,
    packageComingSoon,
    packageHonesty,
    info,
    error,
    walletBalance,
    walletCurrency,
) {
    {
        // The argument is a day offset from today.
        setBookDate(
            bookDate,
            LocalDate.now().plusDays(it.toLong()).toString(),
        )
        // bookDate is written first, so the holder passed to loadSlots already carries the new
        // date. LocalDate.now() uses the default time zone and toString gives ISO yyyy-MM-dd. An
        // offset of 0 yields today's date and 1 tomorrow's, while a negative offset moves into the
        // past.
        loadSlots(
            scope = scope,
            profile = profile,
            selectedOffering = selectedOffering,
            loading = loading,
            commerce = commerce,
            bookDate = bookDate,
            selectedStaffUuid = selectedStaffUuid,
            slots = slots,
            selectedSlot = selectedSlot,
            waitlistCta = waitlistCta,
            waitlistComingSoon = waitlistComingSoon,
            waitlistHonesty = waitlistHonesty,
            packageCta = packageCta,
            packageComingSoon = packageComingSoon,
            packageHonesty = packageHonesty,
            info = info,
            error = error,
            walletBalance = walletBalance,
            walletCurrency = walletCurrency,
        )
    }
}

/**
 * A plain assignment to snapshot state, which makes anything reading bookDate recompose.
 */
private fun setBookDate(s: MutableState<String>, v: String) { s.value = v }
