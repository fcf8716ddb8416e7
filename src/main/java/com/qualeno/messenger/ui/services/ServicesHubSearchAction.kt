/*
 * A no-argument callback, typically wired to a search button, that forwards the query, filters,
 * location, audience tab, result lists, busy flag, error holder, scope and repository to
 * runSearch. It passes the MutableState holders themselves, not their values. runSearch therefore
 * sees whatever the user has typed or toggled at the moment of the click, not what held when this
 * action was built.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.ServiceNearbyVenueDto
import com.qualeno.messenger.data.api.ServiceTaxonomyDto

import kotlinx.coroutines.CoroutineScope

internal class ServicesHubSearchAction(
    private val scope: CoroutineScope,
    private val searchQState: MutableState<String>,
    private val filterOpenNowState: MutableState<Boolean>,
    private val filterMinRating4State: MutableState<Boolean>,
    private val searchBusyState: MutableState<Boolean>,
    private val commerce: CommerceRepository,
    private val cityState: MutableState<String>,
    private val countryState: MutableState<String>,
    private val audienceTabState: MutableState<String>,
    private val filterSortState: MutableState<String>,
    private val searchCategoriesState: MutableState<List<ServiceTaxonomyDto>>,
    private val searchVenuesState: MutableState<List<ServiceNearbyVenueDto>>,
    private val searchHintState: MutableState<String>,
    private val errorState: MutableState<String?>,
) : Function0<Unit> {
    override fun invoke() {
        // Arguments are positional. Several share a type, such as the String states for query,
        // city, country, audience and sort, or the Boolean filter and busy flags. A reordering
        // would still compile but would feed the wrong state.
        runSearch(
            scope,
            searchQState,
            filterOpenNowState,
            filterMinRating4State,
            searchBusyState,
            commerce,
            cityState,
            countryState,
            audienceTabState,
            filterSortState,
            searchCategoriesState,
            searchVenuesState,
            searchHintState,
            errorState,
        )
    }
}
