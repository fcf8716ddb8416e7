/*
 * Resets the services screen to its browse state and then reloads the catalog. The class holds
 * every state holder the catalog loader needs. invoke first clears near-me, the audience tab, the
 * selected service and the staff list, and sets step to BROWSE. It then passes the same holders to
 * servicesHubLoadCatalog. The three private setters below are single-assignment helpers, and in
 * this file only invoke uses them.
 */
package com.qualeno.messenger.ui.services

private class ResetAndLoadCatalog(
    val nearMeActive: androidx.compose.runtime.MutableState<kotlin.Boolean>,
    val audienceTab: androidx.compose.runtime.MutableState<kotlin.String>,
    val selectedService: androidx.compose.runtime.MutableState<com.qualeno.messenger.data.api.ServiceTaxonomyDto?>,
    val staff: androidx.compose.runtime.MutableState<kotlin.collections.List<com.qualeno.messenger.data.api.BusinessDto>>,
    val step: androidx.compose.runtime.MutableState<com.qualeno.messenger.ui.services.ServicesStep>,
    val scope: kotlinx.coroutines.CoroutineScope,
    val appContext: android.content.Context,
    val featured: androidx.compose.runtime.MutableState<kotlin.collections.List<com.qualeno.messenger.data.api.ServiceTaxonomyDto>>,
    val supers: androidx.compose.runtime.MutableState<kotlin.collections.List<com.qualeno.messenger.data.api.ServiceTaxonomyDto>>,
    val allServices: androidx.compose.runtime.MutableState<kotlin.collections.List<com.qualeno.messenger.data.api.ServiceTaxonomyDto>>,
    val browseMode: androidx.compose.runtime.MutableState<com.qualeno.messenger.ui.services.BrowseMode>,
    val taxonomySnapshot: androidx.compose.runtime.MutableState<com.qualeno.messenger.data.api.ServicesTaxonomyResponse?>,
    val commerce: com.qualeno.messenger.data.CommerceRepository,
    val supersTruncated: androidx.compose.runtime.MutableState<kotlin.Boolean>,
    val supersTotal: androidx.compose.runtime.MutableState<kotlin.Int>,
    val categoryEmptyHint: androidx.compose.runtime.MutableState<kotlin.String?>,
    val selectedSuper: androidx.compose.runtime.MutableState<com.qualeno.messenger.data.api.ServiceTaxonomyDto?>,
    val selectedMain: androidx.compose.runtime.MutableState<com.qualeno.messenger.data.api.ServiceTaxonomyDto?>,
    val mainChildren: androidx.compose.runtime.MutableState<kotlin.collections.List<com.qualeno.messenger.data.api.ServiceTaxonomyDto>>,
    val subChildren: androidx.compose.runtime.MutableState<kotlin.collections.List<com.qualeno.messenger.data.api.ServiceTaxonomyDto>>,
    val letterFilter: androidx.compose.runtime.MutableState<kotlin.String?>,
    val error: androidx.compose.runtime.MutableState<kotlin.String?>,
    val city: androidx.compose.runtime.MutableState<kotlin.String>,
    val area: androidx.compose.runtime.MutableState<kotlin.String?>,
    val recommendedVenues: androidx.compose.runtime.MutableState<kotlin.collections.List<com.qualeno.messenger.data.api.ServiceNearbyVenueDto>>,
    val country: androidx.compose.runtime.MutableState<kotlin.String>,
    val info: androidx.compose.runtime.MutableState<kotlin.String?>
) : kotlin.jvm.functions.Function0<kotlin.Unit> {

    // The resets run before the load, so servicesHubLoadCatalog receives audienceTab already
    // holding "all" and an empty staff list instead of the previous selection.
    override operator fun invoke() {
        setNearMeActive(nearMeActive, false)
        setAudienceTab(audienceTab, "all")
        // The selected service and its staff list are cleared together, so neither carries over
        // into the new browse state.
        setSelectedService(selectedService, null)
        setStaff(staff, emptyList())
        setStep(step, ServicesStep.BROWSE)
        // Of the holders passed here, only audienceTab was reset above. City, area, country and
        // the taxonomy holders are passed with whatever they already hold.
        servicesHubLoadCatalog(scope = scope, appContext = appContext, audienceTab = audienceTab, featured = featured, supers = supers, allServices = allServices, browseMode = browseMode, taxonomySnapshot = taxonomySnapshot, commerce = commerce, supersTruncated = supersTruncated, supersTotal = supersTotal, categoryEmptyHint = categoryEmptyHint, selectedSuper = selectedSuper, selectedMain = selectedMain, mainChildren = mainChildren, subChildren = subChildren, letterFilter = letterFilter, error = error, city = city, area = area, recommendedVenues = recommendedVenues, country = country, info = info)
    }
}

/**
 * Writes v directly into the state. Because it is a Compose MutableState, anything that reads it
 * recomposes with the new tab.
 */
private fun setAudienceTab(s: androidx.compose.runtime.MutableState<String>, v: String) { s.value = v }

/**
 * Accepts null, which is how invoke clears the current service selection.
 */
private fun setSelectedService(s: androidx.compose.runtime.MutableState<com.qualeno.messenger.data.api.ServiceTaxonomyDto?>, v: com.qualeno.messenger.data.api.ServiceTaxonomyDto?) { s.value = v }

/**
 * Replaces the whole list instead of changing it in place, so the state receives a new value.
 * invoke passes emptyList().
 */
private fun setStaff(s: androidx.compose.runtime.MutableState<List<com.qualeno.messenger.data.api.BusinessDto>>, v: List<com.qualeno.messenger.data.api.BusinessDto>) { s.value = v }
