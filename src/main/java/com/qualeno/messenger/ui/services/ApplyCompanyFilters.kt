/*
 * Commits a CompanyFilterState from the filter panel: stores it, mirrors openNow, minRating4 and
 * sort into their separate states, closes the panel and reloads for the selected service.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.ServiceTaxonomyDto
import kotlin.jvm.internal.Ref

internal class ApplyCompanyFilters(
    private val loadStaff: Ref.ObjectRef<(ServiceTaxonomyDto?) -> Unit>,
    private val companyFilters: MutableState<CompanyFilterState>,
    private val filterOpenNow: MutableState<Boolean>,
    private val filterMinRating4: MutableState<Boolean>,
    private val filterSort: MutableState<String>,
    private val showCompanyFilters: MutableState<Boolean>,
    private val selectedService: MutableState<ServiceTaxonomyDto?>,
) : (CompanyFilterState) -> Unit {
    override fun invoke(next: CompanyFilterState) {
        writeCompanyFilters(companyFilters, next)
        writeFilterOpenNow(filterOpenNow, next.openNow)
        writeFilterMinRating4(filterMinRating4, next.minRating4)
        writeFilterSort(filterSort, next.sort)
        writeShowCompanyFilters(showCompanyFilters, false)
        // Reload runs last so it sees every write; the Ref is read at call time and must hold a
        // loader by then, or !! throws.
        loadStaff.element!!(readSelectedService(selectedService))
    }
}
