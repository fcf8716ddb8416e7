/*
 * Switches filterSort between "name" and "rating" and reloads; companyFilters.sort is not touched.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.ServiceTaxonomyDto
import kotlin.jvm.internal.Ref

internal class SortToggleAndLoad(
    private val loadStaff: Ref.ObjectRef<(ServiceTaxonomyDto?) -> Unit>,
    private val filterSort: MutableState<String>,
    private val selectedService: MutableState<ServiceTaxonomyDto?>,
) : () -> Unit {
    override fun invoke() {
        // Any key other than name, e.g. rank or nearest, goes to name, so a second tap yields
        // rating.
        val next = if (readFilterSort(filterSort) == "name") "rating" else "name"
        writeFilterSort(filterSort, next)
        loadStaff.element!!(readSelectedService(selectedService))
    }
}
