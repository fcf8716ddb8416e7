/*
 * Advances the sort key stored in CompanyFilterState through a fixed cycle and writes the same key
 * to the standalone filterSort state before reloading.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.ServiceTaxonomyDto
import kotlin.jvm.internal.Ref

/**
 * Advances the sort of the company filters (rating → nearest, relevance/rank → rating,
 * anything else → rank), mirrors it into `filterSort` and reloads.
 */
internal class SortCycleAction(
    private val loadStaff: Ref.ObjectRef<(ServiceTaxonomyDto?) -> Unit>,
    private val companyFilters: MutableState<CompanyFilterState>,
    private val filterSort: MutableState<String>,
    private val selectedService: MutableState<ServiceTaxonomyDto?>,
) : () -> Unit {
    override fun invoke() {
        val current = readCompanyFilters(companyFilters).sort
        // Traced: rank → rating → nearest → rank; relevance enters the cycle at rating, and
        // nearest or any unrecognised key falls back to rank.
        val next = when (current) {
            "rating" -> "nearest"
            "relevance", "rank" -> "rating"
            else -> "rank"
        }
        val updated = readCompanyFilters(companyFilters).copy(sort = next)
        writeCompanyFilters(companyFilters, updated)
        // filterSort gets the same next value so both states agree.
        writeFilterSort(filterSort, next)
        loadStaff.element!!(readSelectedService(selectedService))
    }
}
