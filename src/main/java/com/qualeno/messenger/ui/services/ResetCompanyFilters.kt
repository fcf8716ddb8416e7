/*
 * Turns the open-now filter off in both companyFilters and filterOpenNow; other fields such as
 * sort and minRating4 keep their values.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.ServiceTaxonomyDto
import kotlin.jvm.internal.Ref

/** Clears openNow, then reloads the list. */
internal class ResetCompanyFilters(
    private val loadStaff: Ref.ObjectRef<(ServiceTaxonomyDto?) -> Unit>,
    private val companyFilters: MutableState<CompanyFilterState>,
    private val filterOpenNow: MutableState<Boolean>,
    private val selectedService: MutableState<ServiceTaxonomyDto?>,
) : () -> Unit {
    override fun invoke() {
        writeCompanyFilters(
            companyFilters,
            readCompanyFilters(companyFilters).copy(openNow = false),
        )
        writeFilterOpenNow(filterOpenNow, false)
        // Reload follows both writes so the request sees open-now off; the loader Ref must be set
        // by now.
        loadStaff.element!!(readSelectedService(selectedService))
    }
}
