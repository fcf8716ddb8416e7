/*
 * Packages a catalog load as a no-argument function object, so it can be stored or passed wherever
 * a () -> Unit callback is expected. Each call forwards the same set of shared state holders to
 * servicesHubLoadCatalog, which can write its results back into them. Because the holders are
 * MutableState, any composable that reads them recomposes after those writes.
 */
package com.qualeno.messenger.ui.services

import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.ServiceNearbyVenueDto
import com.qualeno.messenger.data.api.ServiceTaxonomyDto
import com.qualeno.messenger.data.api.ServicesTaxonomyResponse
import kotlinx.coroutines.CoroutineScope

/**
 * Keeping the holders rather than their values means that repeated invocations, such as a retry,
 * pass the live state instead of a copy taken when the object was built.
 */
internal class LoadCatalogAction(private val scope: CoroutineScope, private val appContext: Context, private val audienceTab: MutableState<String>, private val featured: MutableState<List<ServiceTaxonomyDto>>, private val supers: MutableState<List<ServiceTaxonomyDto>>, private val allServices: MutableState<List<ServiceTaxonomyDto>>, private val browseMode: MutableState<BrowseMode>, private val taxonomySnapshot: MutableState<ServicesTaxonomyResponse?>, private val commerce: CommerceRepository, private val supersTruncated: MutableState<Boolean>, private val supersTotal: MutableState<Int>, private val categoryEmptyHint: MutableState<String?>, private val selectedSuper: MutableState<ServiceTaxonomyDto?>, private val selectedMain: MutableState<ServiceTaxonomyDto?>, private val mainChildren: MutableState<List<ServiceTaxonomyDto>>, private val subChildren: MutableState<List<ServiceTaxonomyDto>>, private val letterFilter: MutableState<String?>, private val error: MutableState<String?>, private val city: MutableState<String>, private val area: MutableState<String?>, private val recommendedVenues: MutableState<List<ServiceNearbyVenueDto>>, private val country: MutableState<String>, private val info: MutableState<String?>) : () -> Unit {
  override fun invoke() {
    // Every argument is passed by name, so reordering the callee's parameters cannot silently swap
    // two holders of the same type, such as error and info.
    servicesHubLoadCatalog(scope = scope, appContext = appContext, audienceTab = audienceTab, featured = featured, supers = supers, allServices = allServices, browseMode = browseMode, taxonomySnapshot = taxonomySnapshot, commerce = commerce, supersTruncated = supersTruncated, supersTotal = supersTotal, categoryEmptyHint = categoryEmptyHint, selectedSuper = selectedSuper, selectedMain = selectedMain, mainChildren = mainChildren, subChildren = subChildren, letterFilter = letterFilter, error = error, city = city, area = area, recommendedVenues = recommendedVenues, country = country, info = info)
  }
}
