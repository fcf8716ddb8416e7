/*
 * Handles picking a near-me radius: it stores the chosen km in both radius states, then calls the
 * late-assigned staff loader with the selected service. The states are written before the loader
 * is checked, so they hold the new radius even if the loader throws.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.api.ServiceTaxonomyDto

import kotlin.jvm.internal.Ref

/**
 * The loader ref may still be empty when this action is built; it is only read when the action is
 * invoked.
 */
internal class NearMeRadiusAction(
    private val km: Int,
    private val loadStaff: Ref.ObjectRef<(ServiceTaxonomyDto?) -> Unit>,
    private val nearMeRadiusKm: MutableState<Int>,
    private val companyFilters: MutableState<CompanyFilterState>,
    private val selectedService: MutableState<ServiceTaxonomyDto?>,
) : Function0<Unit> {
    override fun invoke() {
        nearMeRadiusKm.value = km
        // copy keeps every other filter field and replaces only radiusKm, so with km = 5 both
        // radius values become 5.
        companyFilters.value = companyFilters.value.copy(radiusKm = km)
        val load = loadStaff.element
            ?: throw UninitializedPropertyAccessException("lateinit property loadStaff has not been initialized")
        load.invoke(selectedService.value)
    }
}
