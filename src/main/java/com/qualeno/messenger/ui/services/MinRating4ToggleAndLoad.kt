/*
 * Flips the min-rating-4 filter and reloads the list for the selected service.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.ServiceTaxonomyDto
import kotlin.jvm.internal.Ref

internal class MinRating4ToggleAndLoad(
    private val loadStaff: Ref.ObjectRef<(ServiceTaxonomyDto?) -> Unit>,
    private val filterMinRating4: MutableState<Boolean>,
    private val selectedService: MutableState<ServiceTaxonomyDto?>,
) : () -> Unit {
    override fun invoke() {
        // Only the standalone flag changes; companyFilters.minRating4 keeps its value, unlike
        // ApplyCompanyFilters, which sets both.
        writeFilterMinRating4(filterMinRating4, !readFilterMinRating4(filterMinRating4))
        loadStaff.element!!(readSelectedService(selectedService))
    }
}
