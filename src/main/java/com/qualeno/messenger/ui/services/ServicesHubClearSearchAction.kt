/*
 * A reusable no-argument callback that passes its four search state holders to clearSearch each
 * time it is invoked.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.api.ServiceNearbyVenueDto
import com.qualeno.messenger.data.api.ServiceTaxonomyDto

internal class ServicesHubClearSearchAction(
    private val searchQState: MutableState<String>,
    private val searchCategoriesState: MutableState<List<ServiceTaxonomyDto>>,
    private val searchVenuesState: MutableState<List<ServiceNearbyVenueDto>>,
    private val searchHintState: MutableState<String>,
) : Function0<Unit> {
    /**
     * The holders are captured at construction, so every call acts on the same shared states.
     */
    override fun invoke() {
        clearSearch(searchQState, searchCategoriesState, searchVenuesState, searchHintState)
    }
}
