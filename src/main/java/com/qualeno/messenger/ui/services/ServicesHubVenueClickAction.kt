/*
 * A click callback for one nearby venue result. It builds a BusinessDto from the venue and hands
 * it to openStaff, along with the scope, profile, step, loading and error states. Search state is
 * handed to clearSearch first, so results are dismissed before the venue's staff view opens.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.BusinessDto
import com.qualeno.messenger.data.api.ServiceNearbyVenueDto
import com.qualeno.messenger.data.api.ServiceTaxonomyDto

import kotlinx.coroutines.CoroutineScope

internal class ServicesHubVenueClickAction(
    private val v: ServiceNearbyVenueDto,
    private val searchQState: MutableState<String>,
    private val searchCategoriesState: MutableState<List<ServiceTaxonomyDto>>,
    private val searchVenuesState: MutableState<List<ServiceNearbyVenueDto>>,
    private val searchHintState: MutableState<String>,
    private val scope: CoroutineScope,
    private val profileState: MutableState<BusinessDto?>,
    private val stepState: MutableState<ServicesStep>,
    private val loadingState: MutableState<Boolean>,
    private val commerce: CommerceRepository,
    private val errorState: MutableState<String?>,
) : Function0<Unit> {
    override fun invoke() {
        // A venue without a uuid makes the click a no-op. The return happens before clearSearch,
        // so the search stays untouched too.
        val uuid = v.uuid ?: return
        clearSearch(searchQState, searchCategoriesState, searchVenuesState, searchHintState)
        openStaff(
            scope,
            profileState,
            stepState,
            loadingState,
            commerce,
            errorState,
            BusinessDto(
                uuid = uuid,
                displayName = v.displayName,
                city = v.city,
            ),
        )
    }
}
