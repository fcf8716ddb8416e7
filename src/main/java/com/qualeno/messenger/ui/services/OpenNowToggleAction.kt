/*
 * Keeps companyFilters.openNow and filterOpenNow equal after each tap, then asks loadStaff to
 * refetch for the selected service.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.ServiceTaxonomyDto
import kotlin.jvm.internal.Ref

/** Flips openNow on the CompanyFilterState + reloads. */
internal class OpenNowToggleAction(
    private val loadStaff: Ref.ObjectRef<(ServiceTaxonomyDto?) -> Unit>,
    private val companyFilters: MutableState<CompanyFilterState>,
    private val filterOpenNow: MutableState<Boolean>,
    private val selectedService: MutableState<ServiceTaxonomyDto?>,
) : () -> Unit {
    override fun invoke() {
        // The negated value is computed once and reused for both writes, so the two states stay in
        // step; e.g. openNow true gives next false for both.
        val next = !readCompanyFilters(companyFilters).openNow
        val updated = readCompanyFilters(companyFilters).copy(openNow = next)
        writeCompanyFilters(companyFilters, updated)
        writeFilterOpenNow(filterOpenNow, next)
        loadStaff.element!!(readSelectedService(selectedService))
    }
}
