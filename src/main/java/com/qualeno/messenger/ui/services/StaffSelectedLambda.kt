/*
 * Supplies the staff-picker callback. Given a staff uuid, it writes it into selectedStaffUuid and
 * then calls loadSlots with the date, offering, profile and the other shared booking holders. It
 * mirrors the date-picker callback, changing the staff instead of the date before reloading. It is
 * remembered over all nineteen inputs, so its identity stays fixed while the same holders, scope
 * and repository are passed.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.BusinessDto
import com.qualeno.messenger.data.api.CatalogDto
import com.qualeno.messenger.data.api.ServiceSlotDto
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun servicesScreenStaffSelectedLambda(
    selectedStaffUuid: MutableState<String>,
    scope: CoroutineScope,
    profile: MutableState<BusinessDto?>,
    selectedOffering: MutableState<CatalogDto?>,
    loading: MutableState<Boolean>,
    commerce: CommerceRepository,
    bookDate: MutableState<String>,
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
): (String) -> Unit = remember(
    selectedStaffUuid,
    scope,
    profile,
    selectedOffering,
    loading,
    commerce,
    bookDate,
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
        // The uuid is stored before loadSlots runs, so the selectedStaffUuid holder it receives
        // already carries the new choice. An empty string is stored as given, with no check here.
        setSelectedStaffUuid(selectedStaffUuid, it)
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
 * Direct snapshot-state write; readers of selectedStaffUuid recompose after it.
 */
private fun setSelectedStaffUuid(s: MutableState<String>, v: String) { s.value = v }
