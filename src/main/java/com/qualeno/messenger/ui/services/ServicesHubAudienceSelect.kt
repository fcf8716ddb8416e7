/*
 * Handles a change of audience tab in the services hub: it resets the per-tab selections held in
 * the shared Compose states, then reloads the catalog through servicesHubLoadCatalog. The keys
 * "company" and "freelancer" also call loadStaff with no service and leave the step and browse
 * mode as they were. Any other key first moves the screen to the BROWSE step in SUPERS mode. All
 * state lives in the MutableState holders passed in, so whatever reads them sees each change.
 */
package com.qualeno.messenger.ui.services

import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.BusinessDto
import com.qualeno.messenger.data.api.ServiceNearbyVenueDto
import com.qualeno.messenger.data.api.ServiceTaxonomyDto
import com.qualeno.messenger.data.api.ServicesTaxonomyResponse
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/**
 * loadStaff is held in a Ref.ObjectRef cell, so the call uses whatever function is stored there
 * when invoke runs; if nothing has been stored yet, it throws
 * UninitializedPropertyAccessException.
 */
internal class ServicesHubAudienceSelect(private val loadStaff: Ref.ObjectRef<(ServiceTaxonomyDto?) -> Unit>, private val nearMeActive: MutableState<Boolean>, private val audienceTab: MutableState<String>, private val letterFilter: MutableState<String?>, private val searchQ: MutableState<String>, private val searchCategories: MutableState<List<ServiceTaxonomyDto>>, private val searchVenues: MutableState<List<ServiceNearbyVenueDto>>, private val searchHint: MutableState<String>, private val selectedService: MutableState<ServiceTaxonomyDto?>, private val staff: MutableState<List<BusinessDto>>, private val scope: CoroutineScope, private val appContext: Context, private val featured: MutableState<List<ServiceTaxonomyDto>>, private val supers: MutableState<List<ServiceTaxonomyDto>>, private val allServices: MutableState<List<ServiceTaxonomyDto>>, private val browseMode: MutableState<BrowseMode>, private val taxonomySnapshot: MutableState<ServicesTaxonomyResponse?>, private val commerce: CommerceRepository, private val supersTruncated: MutableState<Boolean>, private val supersTotal: MutableState<Int>, private val categoryEmptyHint: MutableState<String?>, private val selectedSuper: MutableState<ServiceTaxonomyDto?>, private val selectedMain: MutableState<ServiceTaxonomyDto?>, private val mainChildren: MutableState<List<ServiceTaxonomyDto>>, private val subChildren: MutableState<List<ServiceTaxonomyDto>>, private val error: MutableState<String?>, private val city: MutableState<String>, private val area: MutableState<String?>, private val recommendedVenues: MutableState<List<ServiceNearbyVenueDto>>, private val country: MutableState<String>, private val info: MutableState<String?>, private val step: MutableState<ServicesStep>) : Lambda<Unit>(1), Function1<String, Unit> {
    override fun invoke(key: String) {
        nearMeActive.value = false
        // This is written before the catalog load, which receives this same state, so anything
        // that load reads from audienceTab is already the new key.
        audienceTab.value = key
        letterFilter.value = null
        clearSearch(searchQ, searchCategories, searchVenues, searchHint)
        selectedService.value = null
        // The selected service and its staff list are dropped so that no selection or staff from
        // the previous tab carries over into the new one.
        staff.value = emptyList()
        // Example: the key "company" reloads the catalog, calls loadStaff(null) and returns, while
        // any other key, including an empty one, sets BROWSE and SUPERS and then reloads.
        if (key == "company" || key == "freelancer") {
            servicesHubLoadCatalog(
                scope,
                appContext,
                audienceTab,
                featured,
                supers,
                allServices,
                browseMode,
                taxonomySnapshot,
                commerce,
                supersTruncated,
                supersTotal,
                categoryEmptyHint,
                selectedSuper,
                selectedMain,
                mainChildren,
                subChildren,
                letterFilter,
                error,
                city,
                area,
                recommendedVenues,
                country,
                info
            )
            (loadStaff.element ?: throw UninitializedPropertyAccessException("lateinit property loadStaff has not been initialized")).invoke(null)
            // Returning here keeps the company and freelancer tabs from reaching the step and
            // browse-mode changes below.
            return
        }
        step.value = ServicesStep.BROWSE
        browseMode.value = BrowseMode.SUPERS
        servicesHubLoadCatalog(
            scope,
            appContext,
            audienceTab,
            featured,
            supers,
            allServices,
            browseMode,
            taxonomySnapshot,
            commerce,
            supersTruncated,
            supersTotal,
            categoryEmptyHint,
            selectedSuper,
            selectedMain,
            mainChildren,
            subChildren,
            letterFilter,
            error,
            city,
            area,
            recommendedVenues,
            country,
            info
        )
    }
}
