/*
 * Reacts when an offering is picked, or cleared with null. It resets the earlier booking choices,
 * moves to the booking step and then calls loadSlots. The states passed to loadSlots are the same
 * objects, so it sees the cleared slot, staff and pay-now values and can write its results back
 * into the screen's state.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.BusinessDto
import com.qualeno.messenger.data.api.CatalogDto
import com.qualeno.messenger.data.api.ServiceSlotDto

import kotlinx.coroutines.CoroutineScope

internal class ServicesHubOfferingSelected(
    private val selectedOffering: MutableState<CatalogDto?>,
    private val selectedSlot: MutableState<ServiceSlotDto?>,
    private val selectedStaffUuid: MutableState<String>,
    private val payNow: MutableState<Boolean>,
    private val step: MutableState<ServicesStep>,
    private val scope: CoroutineScope,
    private val profile: MutableState<BusinessDto?>,
    private val loading: MutableState<Boolean>,
    private val commerce: CommerceRepository,
    private val bookDate: MutableState<String>,
    private val slots: MutableState<List<ServiceSlotDto>>,
    private val waitlistCta: MutableState<String>,
    private val waitlistComingSoon: MutableState<String>,
    private val waitlistHonesty: MutableState<String>,
    private val packageCta: MutableState<String>,
    private val packageComingSoon: MutableState<String>,
    private val packageHonesty: MutableState<String>,
    private val info: MutableState<String?>,
    private val error: MutableState<String?>,
    private val walletBalance: MutableState<Double>,
    private val walletCurrency: MutableState<String>,
) : (CatalogDto?) -> Unit {
    override fun invoke(dto: CatalogDto?) {
        selectedOffering.value = dto
        // A slot or staff member picked for the previous offering must not carry over to the new
        // one.
        selectedSlot.value = null
        selectedStaffUuid.value = ""
        // Each newly picked offering starts with paying now switched off.
        payNow.value = false
        step.value = ServicesStep.BOOK
        // Runs only after the reset above, so it reads an empty staff uuid and a null slot.
        loadSlots(
            scope,
            profile,
            selectedOffering,
            loading,
            commerce,
            bookDate,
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
        )
    }
}
