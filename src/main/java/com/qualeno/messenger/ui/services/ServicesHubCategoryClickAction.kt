/*
 * A click callback bound to one taxonomy entry, `cat`. When invoked, it first hands the four
 * search states to clearSearch. It then routes the click to servicesHubOnSuperClick or
 * onFeaturedClick, depending on the entry's kind and slug. The class keeps no state of its own:
 * every selection, list, loading, job and error holder is a MutableState shared with the caller
 * and passed on unchanged. So whichever routine runs reads and writes the same holders the screen
 * observes.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.TokenStore
import com.qualeno.messenger.data.api.ServiceNearbyVenueDto
import com.qualeno.messenger.data.api.ServiceTaxonomyDto
import com.qualeno.messenger.data.api.ServicesTaxonomyResponse

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * `loadStaff` is a Ref.ObjectRef box rather than a lambda. The routines therefore receive the box
 * itself and can use whatever function it holds when they run, even if it was assigned after this
 * action was built.
 */
internal class ServicesHubCategoryClickAction(
    private val cat: ServiceTaxonomyDto,
    private val searchQState: MutableState<String>,
    private val searchCategoriesState: MutableState<List<ServiceTaxonomyDto>>,
    private val searchVenuesState: MutableState<List<ServiceNearbyVenueDto>>,
    private val searchHintState: MutableState<String>,
    private val tokenStore: TokenStore,
    private val selectedSuperState: MutableState<ServiceTaxonomyDto?>,
    private val selectedMainState: MutableState<ServiceTaxonomyDto?>,
    private val selectedServiceState: MutableState<ServiceTaxonomyDto?>,
    private val audienceTabState: MutableState<String>,
    private val scope: CoroutineScope,
    private val childrenJobState: MutableState<Job?>,
    private val loadStaff: Ref.ObjectRef<(ServiceTaxonomyDto?) -> Unit>,
    private val mainChildrenState: MutableState<List<ServiceTaxonomyDto>>,
    private val browseModeState: MutableState<BrowseMode>,
    private val infoState: MutableState<String?>,
    private val subChildrenState: MutableState<List<ServiceTaxonomyDto>>,
    private val loadingState: MutableState<Boolean>,
    private val taxonomySnapshotState: MutableState<ServicesTaxonomyResponse?>,
    private val commerce: CommerceRepository,
    private val prefetchJobState: MutableState<Job?>,
    private val errorState: MutableState<String?>,
) : Function0<Unit> {
    override fun invoke() {
        // This runs in both branches, before any routing, so an open search is handed off before
        // the category view changes.
        clearSearch(searchQState, searchCategoriesState, searchVenuesState, searchHintState)
        // Super categories and "co-"/"fl-" slugs open like a super category; all others as featured.
        if ((cat.kind ?: "") != "super" && !(cat.slug ?: "").startsWith("co-") && !(cat.slug ?: "").startsWith(
                "fl-",
            )
        ) {
            // Example: kind null and slug "spa" become "" and "spa". The kind is not "super" and
            // neither prefix matches, so the click lands here. Unlike the super route, this call
            // gets no tokenStore or audienceTabState.
            onFeaturedClick(
                selectedMainState,
                selectedServiceState,
                browseModeState,
                selectedSuperState,
                mainChildrenState,
                scope,
                childrenJobState,
                loadStaff,
                infoState,
                subChildrenState,
                loadingState,
                taxonomySnapshotState,
                commerce,
                prefetchJobState,
                errorState,
                cat,
            )
        } else {
            // Example: kind "super" with any slug lands here, and so does kind "main" with slug
            // "fl-x". This route also receives tokenStore and audienceTabState, so only
            // super-style clicks can touch the audience tab.
            servicesHubOnSuperClick(
                tokenStore,
                selectedSuperState,
                selectedMainState,
                selectedServiceState,
                audienceTabState,
                scope,
                childrenJobState,
                loadStaff,
                mainChildrenState,
                browseModeState,
                infoState,
                subChildrenState,
                loadingState,
                taxonomySnapshotState,
                commerce,
                prefetchJobState,
                errorState,
                cat,
            )
        }
    }
}
