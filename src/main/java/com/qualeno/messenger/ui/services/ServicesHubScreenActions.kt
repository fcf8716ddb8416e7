/*
 * Holds the plain functions behind the services hub's buttons, taps and back presses. Each takes
 * the screen's MutableState holders as parameters and writes results into them, so Compose redraws
 * the hub. Network work runs in coroutines on the passed scope and is wrapped in runCatching; most
 * failures end up in the error state as `ApiError.message` text. Browse navigation keeps a
 * children job and a prefetch job in state, and cancels both before any new category load or
 * browse back step. Cart answers all pass through `applyCart`, and location choices are saved
 * through `persistLocation`.
 */
package com.qualeno.messenger.ui.services

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.R
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.LastServicesPath
import com.qualeno.messenger.data.ServicesTaxonomyStore
import com.qualeno.messenger.data.TokenStore
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.BusinessDto
import com.qualeno.messenger.data.api.CatalogDto
import com.qualeno.messenger.data.api.ServiceBookingCartAddBody
import com.qualeno.messenger.data.api.ServiceBookingCartLineDto
import com.qualeno.messenger.data.api.ServiceBookingDto
import com.qualeno.messenger.data.api.ServiceNearbyVenueDto
import com.qualeno.messenger.data.api.ServiceSlotDto
import com.qualeno.messenger.data.api.ServiceTaxonomyDto
import com.qualeno.messenger.data.api.ServicesTaxonomyResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.Locale
import kotlin.jvm.internal.Ref

// The services hub's actions: what its steps' fragments call, over the screen's states.

// ---- Location ----

/** Saves the chosen place as the last Services location (country and city are needed). */
internal fun persistLocation(
    tokenStore: TokenStore,
    city: MutableState<String>,
    area: MutableState<String?>,
    country: MutableState<String>,
    town: MutableState<String?>,
    subTown: MutableState<String?>,
) {
    // With a blank country or city nothing is written, and the previously saved path stays in the
    // store.
    if (country.value.isBlank() || city.value.isBlank()) return
    tokenStore.saveLastServicesPath(country.value, city.value, town.value, subTown.value, area.value)
}

/**
 * Opens the LOCATION step. From the root (or without a country) the ladder starts at the country
 * level, else at the city level of the current country; the near-me mode turns near-me on.
 */
internal fun openLocationStep(
    tokenStore: TokenStore,
    loadHierarchy: Ref.ObjectRef<(String) -> Unit>,
    locationPickerMode: MutableState<String>,
    locationQuery: MutableState<String>,
    recentLocations: MutableState<List<LastServicesPath>>,
    city: MutableState<String>,
    country: MutableState<String>,
    town: MutableState<String?>,
    subTown: MutableState<String?>,
    area: MutableState<String?>,
    nearMeActive: MutableState<Boolean>,
    locationLevel: MutableState<String>,
    step: MutableState<ServicesStep>,
    fromRoot: Boolean = false,
    clearLocationQuery: Boolean = false,
    nearMeMode: Boolean = false,
) {
    // Re-reading the store here lets places saved since the screen started appear in the recents
    // list.
    recentLocations.value = tokenStore.recentServicesLocations()
    if (fromRoot || clearLocationQuery) locationQuery.value = ""
    // Opening from the browse screen always replaces the screen's initial "ladder" mode with one
    // of these two values.
    locationPickerMode.value = if (nearMeMode) "near_me" else "browse"
    if (nearMeMode) nearMeActive.value = true
    // For example, with fromRoot false and country "AE", the ladder opens at "city". A blank
    // country, or fromRoot true, opens it at "country".
    val level = if (fromRoot || country.value.isBlank()) "country" else "city"
    if (level == "country") {
        // Restarting at the top clears every level under the country, so no stale city or area
        // stays combined with a new country. The country itself is kept.
        city.value = ""
        town.value = null
        subTown.value = null
        area.value = null
    }
    locationLevel.value = level
    step.value = ServicesStep.LOCATION
    // The load goes through the holder's current lambda, the one last assigned by the screen.
    loadHierarchy.element.invoke(level)
}

/** The country's name in the device language, for a two-letter code; else the code itself. */
internal fun servicesCountryDisplayName(code: String): String =
    Locale("", code.uppercase(Locale.ROOT)).displayCountry.takeIf { it.isNotBlank() && code.length == 2 } ?: code

/** Full label of the place: area, sub-town, city and country, the blank ones left out. */
internal fun servicesHubLocationLabel(
    country: MutableState<String>,
    city: MutableState<String>,
    subTown: MutableState<String?>,
    area: MutableState<String?>,
): String = listOfNotNull(area.value, subTown.value, city.value, country.value)
    .filter { it.isNotBlank() }
    .joinToString(", ")
    .ifBlank { "Set area" }

/** Short label of the place: the area, else the sub-town, else the city. */
internal fun servicesHubLocationShortLabel(
    area: MutableState<String?>,
    subTown: MutableState<String?>,
    city: MutableState<String>,
): String = area.value?.takeIf { it.isNotBlank() }
    ?: subTown.value?.takeIf { it.isNotBlank() }
    ?: city.value.ifBlank { "Set area" }

/** The top bar's location button content: a pin and the short place name. */
@Composable
internal fun ServicesHubTopBarLocationContent(country: String?, city: String?, subTown: String?, area: String?) {
    // The icon's content description holds the full place, while the visible text shows only the
    // shortest level set.
    Icon(
        Icons.Default.LocationOn,
        contentDescription = listOfNotNull(area, subTown, city, country).filter { it.isNotBlank() }.joinToString(", "),
        modifier = Modifier.size(18.dp),
        tint = MaterialTheme.colorScheme.primary,
    )
    // The leading space separates the name from the pin. Fallback order is area, then sub-town,
    // then city, then "Set area"; blank values are skipped like nulls.
    Text(
        " " + (area?.takeIf { it.isNotBlank() } ?: subTown?.takeIf { it.isNotBlank() } ?: city?.takeIf { it.isNotBlank() } ?: "Set area"),
        color = MaterialTheme.colorScheme.primary,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}

// ---- Browse ----

/** A category's display name: its name, else its slug, else empty. */
internal fun serviceDisplayName(svc: ServiceTaxonomyDto?): String = svc?.name?.takeIf { it.isNotBlank() } ?: svc?.slug.orEmpty()

/** Lazy key of a taxonomy node. */
internal fun taxonomyKey(node: ServiceTaxonomyDto): Any = node.slug ?: node.uuid ?: node.name.orEmpty()

/** Grid key of a main category tile. */
internal val ServicesHubGridKey: (ServiceTaxonomyDto) -> Any = { taxonomyKey(it) }

/** One category tile: its emoji or letter, then (optionally) its name. */
@Composable
internal fun ServiceIconTile(
    node: ServiceTaxonomyDto,
    onClick: () -> Unit,
    showLabel: Boolean = true,
) {
    // The whole card is the tap target, so tapping the glyph or the name both call onClick.
    Card(
        modifier = Modifier.padding(4.dp).fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
    ) {
        Column(Modifier.fillMaxWidth().padding(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            // Glyph fallback order is the emoji, then the icon, then the letter, and finally the
            // first character of the display name, uppercased. A node with none of these and no
            // name or slug shows an empty glyph.
            Text(
                node.logoEmoji ?: node.icon ?: node.letter ?: serviceDisplayName(node).take(1).uppercase(),
                style = MaterialTheme.typography.titleLarge,
            )
            if (showLabel) {
                Text(
                    serviceDisplayName(node),
                    style = MaterialTheme.typography.labelMedium,
                    textAlign = TextAlign.Center,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/** The recommended venues near the chosen place, one row each. */
@Composable
internal fun RecommendedVenuesBlock(
    venues: List<ServiceNearbyVenueDto>,
    onVenueClick: (ServiceNearbyVenueDto) -> Unit,
) {
    Column(Modifier.fillMaxWidth().padding(top = 8.dp)) {
        Text("Recommended near you", style = MaterialTheme.typography.titleSmall)
        // Each row shows the venue's name, or "Venue", then its area or else its city, joined by "
        // · "; a row with neither area nor city shows the name alone.
        venues.forEach { v ->
            Row(Modifier.fillMaxWidth().clickable { onVenueClick(v) }.padding(vertical = 6.dp)) {
                Text(
                    listOfNotNull(v.displayName ?: "Venue", v.area ?: v.city).joinToString(" · "),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/** Opens the profile of a venue given as a search or recommendation row. */
internal fun openServicesVenueFromDto(
    dto: ServiceNearbyVenueDto,
    scope: CoroutineScope,
    profile: MutableState<BusinessDto?>,
    step: MutableState<ServicesStep>,
    loading: MutableState<Boolean>,
    commerce: CommerceRepository,
    error: MutableState<String?>,
) {
    // A row without a uuid cannot be opened, and the tap does nothing.
    val uuid = dto.uuid ?: return
    // `openStaff` receives a BusinessDto carrying only the uuid, name, kind (as profile type) and
    // city from the row.
    openStaff(
        scope,
        profile,
        step,
        loading,
        commerce,
        error,
        BusinessDto(uuid = uuid, displayName = dto.displayName, profileType = dto.kind, city = dto.city),
    )
}

/**
 * Loads the browse home for the audience tab: supers and featured (services/home), the taxonomy
 * snapshot (services/taxonomy), all services (services/catalog) and the venues recommended for the
 * chosen city (services/search). The browse goes back to the supers.
 */
internal fun servicesHubLoadCatalog(
    scope: CoroutineScope,
    appContext: Context,
    audienceTab: MutableState<String>,
    featured: MutableState<List<ServiceTaxonomyDto>>,
    supers: MutableState<List<ServiceTaxonomyDto>>,
    allServices: MutableState<List<ServiceTaxonomyDto>>,
    browseMode: MutableState<BrowseMode>,
    taxonomySnapshot: MutableState<ServicesTaxonomyResponse?>,
    commerce: CommerceRepository,
    supersTruncated: MutableState<Boolean>,
    supersTotal: MutableState<Int>,
    categoryEmptyHint: MutableState<String?>,
    selectedSuper: MutableState<ServiceTaxonomyDto?>,
    selectedMain: MutableState<ServiceTaxonomyDto?>,
    mainChildren: MutableState<List<ServiceTaxonomyDto>>,
    subChildren: MutableState<List<ServiceTaxonomyDto>>,
    letterFilter: MutableState<String?>,
    error: MutableState<String?>,
    city: MutableState<String>,
    area: MutableState<String?>,
    recommendedVenues: MutableState<List<ServiceNearbyVenueDto>>,
    country: MutableState<String>,
    info: MutableState<String?>,
) {
    // The audience is read once, so the cache read and every request below use the tab as it was
    // at call time.
    val audience = audienceTab.value
    // The browse goes back to the top: both selections, both child lists and the letter filter are
    // reset before anything loads.
    browseMode.value = BrowseMode.SUPERS
    selectedSuper.value = null
    selectedMain.value = null
    mainChildren.value = emptyList()
    subChildren.value = emptyList()
    letterFilter.value = null
    // The cached home shows at once; the fresh one replaces it.
    ServicesTaxonomyStore.loadHome(appContext, audience)?.let { cached ->
        if (supers.value.isEmpty()) supers.value = cached.supers
    }
    // The cached supers are applied only over an empty list, before this coroutine starts. The
    // four requests then run one after another in a single coroutine; a failed home call writes
    // the error but does not stop the later calls, and failures of the catalog and recommendation
    // calls are dropped silently.
    scope.launch {
        runCatching { commerce.servicesHome(audience) }
            .onSuccess { home ->
                supers.value = home.supers
                featured.value = home.featured
                // Without a total in the answer, the list size is used; for example, 12 supers and
                // a null total give 12.
                supersTotal.value = home.supersTotal ?: home.supers.size
                supersTruncated.value = home.supersTruncated == true
                // The hint is set only for an empty supers list, the server's text first and the
                // string resource second; any non-empty answer clears it.
                categoryEmptyHint.value = if (home.supers.isEmpty()) {
                    home.emptyHint ?: appContext.getString(R.string.services_categories_empty)
                } else {
                    null
                }
                // The fresh home is cached per audience; the next load for this audience shows it
                // at once, as long as the supers list is still empty.
                ServicesTaxonomyStore.saveHome(appContext, audience, home)
            }
            .onFailure { error.value = ApiError.message(it) }
        loadServicesCatalog(commerce, audience, appContext, taxonomySnapshot)
        runCatching { commerce.servicesCatalog() }.onSuccess { allServices.value = it.services }
        // Recommendations need a city. A blank country is sent as null, and a blank city clears
        // the list without a request.
        if (city.value.isNotBlank()) {
            runCatching { commerce.servicesSearch(city = city.value, countryCode = country.value.ifBlank { null }) }
                .onSuccess { recommendedVenues.value = it.venues }
        } else {
            recommendedVenues.value = emptyList()
        }
    }
}

/** Loads the whole list of supers (the home answered a truncated one). */
internal fun servicesHubExpandAllSupers(
    scope: CoroutineScope,
    expandSupersBusy: MutableState<Boolean>,
    audienceTab: MutableState<String>,
    commerce: CommerceRepository,
    appContext: Context,
    supers: MutableState<List<ServiceTaxonomyDto>>,
    supersTruncated: MutableState<Boolean>,
    supersTotal: MutableState<Int>,
    categoryEmptyHint: MutableState<String?>,
    error: MutableState<String?>,
    info: MutableState<String?>,
) {
    // The busy flag and cleared messages are set before the coroutine starts, so the UI reacts on
    // the same frame as the tap.
    expandSupersBusy.value = true
    error.value = null
    info.value = null
    scope.launch {
        runCatching { commerce.getServicesTaxonomy(audienceTab.value, full = true) }
            .onSuccess { response ->
                supers.value = response.supers
                // As on the home load, a missing total falls back to the size of the full list.
                supersTotal.value = response.supersTotal ?: response.supers.size
                supersTruncated.value = response.supersTruncated == true
                if (response.supers.isEmpty()) {
                    categoryEmptyHint.value = appContext.getString(R.string.services_categories_empty)
                }
            }
            .onFailure { error.value = ApiError.message(it) }
        // Both runCatching branches run to here, so the busy flag is cleared after a success and
        // after a failure alike.
        expandSupersBusy.value = false
    }
}

/**
 * Opens the children of [parent] in [targetMode] (MAINS under a super, SUBS under a main), from the
 * taxonomy snapshot when it has them, else from services/categories/{slug}/children. A node without
 * children is a service: its providers are loaded instead.
 */
internal fun servicesHubOpenCategoryChildren(
    scope: CoroutineScope,
    childrenJobState: MutableState<Job?>,
    loadStaffState: Ref.ObjectRef<(ServiceTaxonomyDto?) -> Unit>,
    mainChildrenState: MutableState<List<ServiceTaxonomyDto>>,
    browseModeState: MutableState<BrowseMode>,
    infoState: MutableState<String?>,
    subChildrenState: MutableState<List<ServiceTaxonomyDto>>,
    loadingState: MutableState<Boolean>,
    taxonomySnapshotState: MutableState<ServicesTaxonomyResponse?>,
    commerceState: CommerceRepository,
    selectedMainState: MutableState<ServiceTaxonomyDto?>,
    prefetchJob: MutableState<Job?>,
    errorState: MutableState<String?>,
    parent: ServiceTaxonomyDto,
    targetMode: BrowseMode,
) {
    // Cancelling first means a slower answer for an earlier tap, or the mains prefetch, can no
    // longer write its level over this one.
    childrenJobState.value?.cancel()
    prefetchJob.value?.cancel()
    infoState.value = null
    errorState.value = null
    // The job is stored so that the next category tap or a browse back press can cancel it.
    childrenJobState.value = scope.launch {
        loadingState.value = true
        // Gson leaves an absent list null, whatever the declared type says.
        val own: List<ServiceTaxonomyDto>? = parent.children
        // Children are taken from the first non-empty source: the node's own children, then its
        // mains (for MAINS) or subs (for SUBS), then the taxonomy snapshot under the node's slug.
        // For example, a super whose children are null and whose mains are [A, B] opens A and B
        // with no request.
        val known = own.orEmpty().ifEmpty {
            (if (targetMode == BrowseMode.MAINS) parent.mains else parent.subs).orEmpty()
        }.ifEmpty { ServicesTaxonomyStore.childrenFromTaxonomy(taxonomySnapshotState.value, parent.slug) }
        // The server is asked only when nothing is known locally and the node has a slug. A node
        // with no slug and no known children becomes an empty success, and its providers load.
        val children = if (known.isNotEmpty() || parent.slug == null) {
            Result.success(known)
        } else {
            // The server's children list is used, or its categories list when children is empty.
            runCatching { commerceState.servicesCategoryChildren(parent.slug).let { it.children.ifEmpty { it.categories } } }
        }
        // Loading is cleared before the result is applied, both on success and on failure.
        loadingState.value = false
        children
            .onSuccess { list ->
                if (list.isEmpty()) {
                    // An empty list makes the tapped node a service. The staff loader receives it
                    // as the selected service, and the browse mode stays unchanged.
                    loadStaffState.element.invoke(parent)
                    return@onSuccess
                }
                if (targetMode == BrowseMode.MAINS) {
                    mainChildrenState.value = list
                    subChildrenState.value = emptyList()
                    browseModeState.value = BrowseMode.MAINS
                    // The children of the mains just shown are fetched in the background; the job
                    // is kept so the next load or back press cancels it.
                    prefetchJob.value = scope.launch { loadCategoryChildren(mainChildrenState, taxonomySnapshotState, commerceState) }
                } else {
                    // The main is recorded only once its subs are known, so a main without
                    // children never becomes `selectedMain`.
                    selectedMainState.value = parent
                    subChildrenState.value = list
                    browseModeState.value = BrowseMode.SUBS
                }
            }
            .onFailure { errorState.value = ApiError.message(it) }
    }
}

/** A super category was tapped: its mains open. */
internal fun servicesHubOnSuperClick(
    tokenStore: TokenStore,
    selectedSuper: MutableState<ServiceTaxonomyDto?>,
    selectedMain: MutableState<ServiceTaxonomyDto?>,
    selectedService: MutableState<ServiceTaxonomyDto?>,
    audienceTab: MutableState<String>,
    scope: CoroutineScope,
    childrenJob: MutableState<Job?>,
    loadStaff: Ref.ObjectRef<(ServiceTaxonomyDto?) -> Unit>,
    mainChildren: MutableState<List<ServiceTaxonomyDto>>,
    browseMode: MutableState<BrowseMode>,
    info: MutableState<String?>,
    subChildren: MutableState<List<ServiceTaxonomyDto>>,
    loading: MutableState<Boolean>,
    taxonomySnapshot: MutableState<ServicesTaxonomyResponse?>,
    commerce: CommerceRepository,
    prefetchJob: MutableState<Job?>,
    error: MutableState<String?>,
    svc: ServiceTaxonomyDto,
) {
    // A new super clears the main and the service first, so the title and any back press start
    // from this super.
    selectedSuper.value = svc
    selectedMain.value = null
    selectedService.value = null
    servicesHubOpenCategoryChildren(
        scope, childrenJob, loadStaff, mainChildren, browseMode, info, subChildren, loading,
        taxonomySnapshot, commerce, selectedMain, prefetchJob, error, svc, BrowseMode.MAINS,
    )
}

/** A main category was tapped: its services open. */
internal fun servicesHubScreenOnMainClick(
    tokenStore: TokenStore,
    loadStaff: Ref.ObjectRef<(ServiceTaxonomyDto?) -> Unit>,
    selectedMain: MutableState<ServiceTaxonomyDto?>,
    selectedService: MutableState<ServiceTaxonomyDto?>,
    audienceTab: MutableState<String>,
    selectedSuper: MutableState<ServiceTaxonomyDto?>,
    scope: CoroutineScope,
    childrenJob: MutableState<Job?>,
    mainChildren: MutableState<List<ServiceTaxonomyDto>>,
    browseMode: MutableState<BrowseMode>,
    info: MutableState<String?>,
    subChildren: MutableState<List<ServiceTaxonomyDto>>,
    loading: MutableState<Boolean>,
    taxonomySnapshot: MutableState<ServicesTaxonomyResponse?>,
    commerce: CommerceRepository,
    prefetchJob: MutableState<Job?>,
    error: MutableState<String?>,
    svc: ServiceTaxonomyDto,
) {
    // `selectedMain` is not set here; `servicesHubOpenCategoryChildren` sets it only when subs are
    // found.
    selectedService.value = null
    servicesHubOpenCategoryChildren(
        scope, childrenJob, loadStaff, mainChildren, browseMode, info, subChildren, loading,
        taxonomySnapshot, commerce, selectedMain, prefetchJob, error, svc, BrowseMode.SUBS,
    )
}

/**
 * A service (a sub, a featured or a search category) was tapped: one with children opens them,
 * a leaf becomes the selected service and its providers load.
 */
internal fun onFeaturedClick(
    selectedMain: MutableState<ServiceTaxonomyDto?>,
    selectedService: MutableState<ServiceTaxonomyDto?>,
    browseMode: MutableState<BrowseMode>,
    selectedSuper: MutableState<ServiceTaxonomyDto?>,
    mainChildren: MutableState<List<ServiceTaxonomyDto>>,
    scope: CoroutineScope,
    childrenJob: MutableState<Job?>,
    loadStaff: Ref.ObjectRef<(ServiceTaxonomyDto?) -> Unit>,
    info: MutableState<String?>,
    subChildren: MutableState<List<ServiceTaxonomyDto>>,
    loading: MutableState<Boolean>,
    taxonomySnapshot: MutableState<ServicesTaxonomyResponse?>,
    commerce: CommerceRepository,
    prefetchJob: MutableState<Job?>,
    error: MutableState<String?>,
    svc: ServiceTaxonomyDto,
) {
    // Both conditions are needed to open children. A node with hasChildren null or false, or of
    // kind "service", counts as a leaf; for example, hasChildren true with kind "service" loads
    // staff.
    if (svc.hasChildren == true && svc.kind != "service") {
        servicesHubOpenCategoryChildren(
            scope, childrenJob, loadStaff, mainChildren, browseMode, info, subChildren, loading,
            taxonomySnapshot, commerce, selectedMain, prefetchJob, error, svc, BrowseMode.SUBS,
        )
        return
    }
    // The service is set here, and the loader sets it again from its argument before switching to
    // STAFF.
    selectedService.value = svc
    loadStaff.element.invoke(svc)
}

/** One level up in the browse: subs to mains (or supers), mains to supers. */
internal fun servicesHubBrowseBack(
    childrenJobState: MutableState<Job?>,
    prefetchJob: MutableState<Job?>,
    browseModeState: MutableState<BrowseMode>,
    subChildrenState: MutableState<List<ServiceTaxonomyDto>>,
    selectedServiceState: MutableState<ServiceTaxonomyDto?>,
    selectedSuperState: MutableState<ServiceTaxonomyDto?>,
    selectedMainState: MutableState<ServiceTaxonomyDto?>,
    scope: CoroutineScope,
    loadStaffState: Ref.ObjectRef<(ServiceTaxonomyDto?) -> Unit>,
    mainChildrenState: MutableState<List<ServiceTaxonomyDto>>,
    infoState: MutableState<String?>,
    loadingState: MutableState<Boolean>,
    taxonomySnapshotState: MutableState<ServicesTaxonomyResponse?>,
    commerceState: CommerceRepository,
    errorState: MutableState<String?>,
    supersState: MutableState<List<ServiceTaxonomyDto>>,
) {
    // Loading is reset here because a children job cancelled while waiting never reaches its own
    // reset.
    childrenJobState.value?.cancel()
    prefetchJob.value?.cancel()
    loadingState.value = false
    infoState.value = null
    selectedServiceState.value = null
    // SUBS goes back to MAINS only when a super is selected and its mains are still loaded. Subs
    // reached from a featured or search tap, with no super, go straight back to the supers.
    if (browseModeState.value == BrowseMode.SUBS && selectedSuperState.value != null && mainChildrenState.value.isNotEmpty()) {
        selectedMainState.value = null
        subChildrenState.value = emptyList()
        browseModeState.value = BrowseMode.MAINS
    } else {
        selectedSuperState.value = null
        selectedMainState.value = null
        mainChildrenState.value = emptyList()
        subChildrenState.value = emptyList()
        browseModeState.value = BrowseMode.SUPERS
    }
}

/**
 * The hub's back press: one step back, true when the hub took it. Without a step to go back to
 * (the supers of BROWSE, or a profile opened from outside) it answers false and the caller closes.
 */
internal fun servicesHubNavigateBack(
    onClose: (() -> Unit)?,
    initialStaffUuid: String?,
    step: MutableState<ServicesStep>,
    staff: MutableState<List<BusinessDto>>,
    profile: MutableState<BusinessDto?>,
    selectedService: MutableState<ServiceTaxonomyDto?>,
    nearMeActive: MutableState<Boolean>,
    loadHierarchy: Ref.ObjectRef<(String) -> Unit>,
    locationPickerMode: MutableState<String>,
    city: MutableState<String>,
    area: MutableState<String?>,
    locationLevel: MutableState<String>,
    subTown: MutableState<String?>,
    town: MutableState<String?>,
    locationQuery: MutableState<String>,
    childrenJob: MutableState<Job?>,
    prefetchJob: MutableState<Job?>,
    browseMode: MutableState<BrowseMode>,
    subChildren: MutableState<List<ServiceTaxonomyDto>>,
    selectedSuper: MutableState<ServiceTaxonomyDto?>,
    selectedMain: MutableState<ServiceTaxonomyDto?>,
    scope: CoroutineScope,
    loadStaff: Ref.ObjectRef<(ServiceTaxonomyDto?) -> Unit>,
    mainChildren: MutableState<List<ServiceTaxonomyDto>>,
    info: MutableState<String?>,
    loading: MutableState<Boolean>,
    taxonomySnapshot: MutableState<ServicesTaxonomyResponse?>,
    commerce: CommerceRepository,
    error: MutableState<String?>,
    supers: MutableState<List<ServiceTaxonomyDto>>,
): Boolean {
    when (step.value) {
        // BOOK and PROFILE always stay inside the hub, except for the profile case below.
        ServicesStep.BOOK -> step.value = ServicesStep.PROFILE
        ServicesStep.PROFILE -> {
            // A profile opened from outside the hub (a chat, a link) closes with the hub.
            if (initialStaffUuid != null && staff.value.isEmpty()) return false
            // An empty staff list means the profile was opened from browse or search, so back goes
            // to BROWSE; otherwise it returns to the staff list.
            profile.value = null
            step.value = if (staff.value.isEmpty()) ServicesStep.BROWSE else ServicesStep.STAFF
        }
        ServicesStep.STAFF -> {
            selectedService.value = null
            // Leaving the staff list turns near-me off and drops the selected service, so the next
            // staff load starts from a new selection.
            nearMeActive.value = false
            step.value = ServicesStep.BROWSE
        }
        ServicesStep.LOCATION -> {
            // Up the ladder first; from its top, back to browsing.
            val up = when (locationLevel.value) {
                "area" -> "sub_city"
                "town", "sub_town", "sub_city" -> "city"
                "city" -> "country"
                else -> null
            }
            // The query is cleared on every step up the ladder. For example, "area" goes to
            // "sub_city" and reloads it, while "country" has no level above and returns to BROWSE.
            locationQuery.value = ""
            if (up != null) {
                locationLevel.value = up
                loadHierarchy.element.invoke(up)
            } else {
                step.value = ServicesStep.BROWSE
            }
        }
        // History and cart lead back to BROWSE in one step, whatever step opened them.
        ServicesStep.HISTORY, ServicesStep.CART -> step.value = ServicesStep.BROWSE
        ServicesStep.BROWSE -> {
            // False at the top of browsing (SUPERS or the A-Z list) tells the caller to close the
            // hub.
            if (browseMode.value == BrowseMode.SUPERS || browseMode.value == BrowseMode.ALL) return false
            servicesHubBrowseBack(
                childrenJob, prefetchJob, browseMode, subChildren, selectedService, selectedSuper, selectedMain,
                scope, loadStaff, mainChildren, info, loading, taxonomySnapshot, commerce, error, supers,
            )
        }
    }
    // Every other path has changed a state above, so the press counts as handled.
    return true
}

/** The top bar's Back button: one step back inside the hub. */
internal fun servicesHubBackAction(
    step: MutableState<ServicesStep>,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    commerce: CommerceRepository,
    bookings: MutableState<List<ServiceBookingDto>>,
    info: MutableState<String?>,
    error: MutableState<String?>,
    walletBalance: MutableState<Double>,
    walletCurrency: MutableState<String>,
): () -> Unit = {
    info.value = null
    error.value = null
    step.value = when (step.value) {
        // The top bar mapping differs from the back press: PROFILE always goes to STAFF here, and
        // every other step goes to BROWSE.
        ServicesStep.BOOK -> ServicesStep.PROFILE
        ServicesStep.PROFILE -> ServicesStep.STAFF
        else -> ServicesStep.BROWSE
    }
}

// ---- Cart ----

/** Adopts a cart answer: its lines, totals and currency. */
private fun applyCart(
    cart: com.qualeno.messenger.data.api.ServiceBookingCartResponse,
    cartItems: MutableState<List<ServiceBookingCartLineDto>>,
    cartDepositTotal: MutableState<Double?>,
    cartSubtotal: MutableState<Double?>,
    cartCurrency: MutableState<String>?,
) {
    // The answer's items replace the shown list, and that new list identity is what
    // `servicesHubLoadCart` compares against.
    cartItems.value = cart.items
    // Without a deposit total, the line deposits are summed, with a null amount counting as 0; for
    // example, lines of 30.0 and null give 30.0.
    cartDepositTotal.value = cart.depositTotal ?: cart.items.sumOf { it.depositAmount ?: 0.0 }
    cartSubtotal.value = cart.subtotal
    // The currency is updated only when the answer has one and a state is passed; removal and
    // checkout pass null and keep the current currency.
    cart.currency?.let { cartCurrency?.value = it }
}

/** Loads the booking cart (services/booking-cart). */
internal fun servicesHubLoadCart(
    scope: CoroutineScope,
    commerce: CommerceRepository,
    cartItems: MutableState<List<ServiceBookingCartLineDto>>,
    cartDepositTotal: MutableState<Double?>,
    cartSubtotal: MutableState<Double?>,
    cartCurrency: MutableState<String>,
    error: MutableState<String?>,
) {
    // An answer that lands after another cart answer (a line removed meanwhile) is older than it: dropped.
    val shown = cartItems.value
    // The list at launch time is remembered. If a removal replaces `cartItems` before this answer
    // arrives, the identity check fails and this answer is dropped.
    scope.launch {
        runCatching { commerce.serviceBookingCart() }
            .onSuccess { if (cartItems.value === shown) applyCart(it, cartItems, cartDepositTotal, cartSubtotal, cartCurrency) }
            .onFailure { error.value = ApiError.message(it) }
    }
}

/** Removes one line from the booking cart. */
internal fun servicesHubRemoveCartLine(
    scope: CoroutineScope,
    bookingBusy: MutableState<Boolean>,
    commerce: CommerceRepository,
    cartItems: MutableState<List<ServiceBookingCartLineDto>>,
    cartDepositTotal: MutableState<Double?>,
    cartSubtotal: MutableState<Double?>,
    error: MutableState<String?>,
    lineId: String,
) {
    // The busy flag is set inside the coroutine and cleared after either outcome; a successful
    // answer replaces all lines and totals.
    scope.launch {
        bookingBusy.value = true
        error.value = null
        runCatching { commerce.serviceBookingCartRemove(lineId) }
            .onSuccess { applyCart(it, cartItems, cartDepositTotal, cartSubtotal, null) }
            .onFailure { error.value = ApiError.message(it) }
        bookingBusy.value = false
    }
}

/**
 * Pays the cart's deposits from the wallet (services/booking-cart/checkout). The deposits must be
 * covered by the wallet; the bookings made join my bookings, and the hub shows them.
 */
internal fun servicesHubCheckoutCart(
    scope: CoroutineScope,
    cartDepositTotal: MutableState<Double?>,
    walletBalance: MutableState<Double>,
    error: MutableState<String?>,
    bookingBusy: MutableState<Boolean>,
    commerce: CommerceRepository,
    cartItems: MutableState<List<ServiceBookingCartLineDto>>,
    cartSubtotal: MutableState<Double?>,
    info: MutableState<String?>,
    walletCurrency: MutableState<String>,
    step: MutableState<ServicesStep>,
    loading: MutableState<Boolean>,
    bookings: MutableState<List<ServiceBookingDto>>,
) {
    // An empty cart is rejected before any request, with the same text the empty cart shows.
    if (cartItems.value.isEmpty()) {
        error.value = "Your booking cart is empty."
        return
    }
    // The check uses the balance already held in state, not a fresh wallet read.
    val deposit = cartDepositTotal.value ?: 0.0
    // For example, a deposit total of 150.0 against a balance of 120.0 stops here with "… (150.00
    // AED) …" while the wallet currency is AED; equal amounts pass.
    if (deposit > walletBalance.value) {
        error.value = "Insufficient wallet balance for the deposits (%.2f %s). Top up your wallet.".format(deposit, walletCurrency.value)
        return
    }
    // Both `bookingBusy` and `loading` are set, and both are cleared after either outcome.
    scope.launch {
        bookingBusy.value = true
        loading.value = true
        error.value = null
        info.value = null
        runCatching { commerce.serviceBookingCartCheckout() }
            .onSuccess { out ->
                out.cart?.let { applyCart(it, cartItems, cartDepositTotal, cartSubtotal, null) }
                    ?: run {
                        // Without a cart in the answer the cart is treated as emptied, with both
                        // totals set to 0.0.
                        cartItems.value = emptyList()
                        cartDepositTotal.value = 0.0
                        cartSubtotal.value = 0.0
                    }
                // New bookings go first, and older ones whose uuid matches a new booking are left
                // out. For example, new [B, C] over old [A, B] gives [B, C, A].
                bookings.value = out.bookings + bookings.value.filter { b -> out.bookings.none { it.uuid == b.uuid } }
                // A failed wallet refresh is ignored and the old balance stays; a null balance in
                // the answer keeps the old value too.
                runCatching { commerce.wallet() }.getOrNull()?.let { w ->
                    walletBalance.value = w.availableBalance ?: walletBalance.value
                    walletCurrency.value = w.currency ?: walletCurrency.value
                }
                // The fallback counts only the bookings this answer returned, for example "2
                // booking(s) made. …".
                info.value = out.message ?: "${out.bookings.size} booking(s) made. Deposits paid from your wallet."
                // Success moves the hub to my bookings; on failure the step is unchanged and the
                // error shows on the cart.
                step.value = ServicesStep.HISTORY
            }
            .onFailure { error.value = ApiError.message(it) }
        loading.value = false
        bookingBusy.value = false
    }
}

/** Adds the chosen offering and slot of the profile to the booking cart, then shows the cart. */
internal fun servicesHubScreenAddToCart(
    scope: CoroutineScope,
    profile: MutableState<BusinessDto?>,
    selectedSlot: MutableState<ServiceSlotDto?>,
    bookingBusy: MutableState<Boolean>,
    commerce: CommerceRepository,
    selectedOffering: MutableState<CatalogDto?>,
    selectedService: MutableState<ServiceTaxonomyDto?>,
    depositPercent: MutableState<Int>,
    selectedStaffUuid: MutableState<String>,
    city: MutableState<String>,
    area: MutableState<String?>,
    cartItems: MutableState<List<ServiceBookingCartLineDto>>,
    cartDepositTotal: MutableState<Double?>,
    cartSubtotal: MutableState<Double?>,
    walletCurrency: MutableState<String>,
    cartCurrency: MutableState<String>,
    error: MutableState<String?>,
    info: MutableState<String?>,
    loading: MutableState<Boolean>,
    bookDate: MutableState<String>,
    slots: MutableState<List<ServiceSlotDto>>,
    waitlistCta: MutableState<String>,
    waitlistComingSoon: MutableState<String>,
    waitlistHonesty: MutableState<String>,
    packageCta: MutableState<String>,
    packageComingSoon: MutableState<String>,
    packageHonesty: MutableState<String>,
    walletBalance: MutableState<Double>,
    step: MutableState<ServicesStep>,
) {
    val business = profile.value
    val slot = selectedSlot.value
    // A profile without a uuid returns silently, with no message.
    if (business?.uuid == null) return
    // A slot must have a start time; the error is set before any request.
    if (slot?.startsAt == null) {
        error.value = "Pick a time slot first."
        return
    }
    // The offering may be null; then no catalog uuid is sent, and the title comes from the
    // selected service's display name, or null when that is blank.
    val offering = selectedOffering.value
    scope.launch {
        bookingBusy.value = true
        error.value = null
        runCatching {
            commerce.serviceBookingCartAdd(
                ServiceBookingCartAddBody(
                    businessUuid = business.uuid,
                    catalogUuid = offering?.uuid,
                    startsAt = slot.startsAt,
                    durationMinutes = slot.durationMinutes,
                    serviceTitle = offering?.title ?: serviceDisplayName(selectedService.value).ifBlank { null },
                    serviceSlug = selectedService.value?.slug,
                    depositPercent = depositPercent.value,
                    teamMemberUuid = selectedStaffUuid.value.ifBlank { null },
                    city = city.value.ifBlank { null },
                    area = area.value,
                ),
            )
        }.onSuccess { cart ->
            applyCart(cart, cartItems, cartDepositTotal, cartSubtotal, cartCurrency)
            // The currency fallback order is the answer's currency, then the offering's, then the
            // wallet's.
            if (cart.currency == null) cartCurrency.value = offering?.currency ?: walletCurrency.value
            info.value = cart.message ?: "Added to your booking cart."
            // Switching to CART also triggers the screen's cart effect, which loads the cart
            // again.
            step.value = ServicesStep.CART
        }.onFailure { error.value = ApiError.message(it) }
        bookingBusy.value = false
    }
}

// ---- Accessors and search ----

internal fun getLocationLevel(s: MutableState<String>): String = s.value

internal fun setStep(s: MutableState<ServicesStep>, v: ServicesStep) { s.value = v }

/** Clears the search query, its results and its hint. */
internal fun clearSearch(
    searchQ: MutableState<String>,
    searchCategories: MutableState<List<ServiceTaxonomyDto>>,
    searchVenues: MutableState<List<ServiceNearbyVenueDto>>,
    searchHint: MutableState<String>,
) {
    // The query, both result lists and the hint are cleared together; the screen shows the
    // category grid again once both lists are empty.
    searchQ.value = ""
    searchCategories.value = emptyList()
    searchVenues.value = emptyList()
    searchHint.value = ""
}

/** Searches categories and venues (services/search) for the query in the chosen city. */
internal fun runSearch(
    scope: CoroutineScope,
    searchQ: MutableState<String>,
    filterOpenNow: MutableState<Boolean>,
    filterMinRating4: MutableState<Boolean>,
    searchBusy: MutableState<Boolean>,
    commerce: CommerceRepository,
    city: MutableState<String>,
    country: MutableState<String>,
    audienceTab: MutableState<String>,
    filterSort: MutableState<String>,
    searchCategories: MutableState<List<ServiceTaxonomyDto>>,
    searchVenues: MutableState<List<ServiceNearbyVenueDto>>,
    searchHint: MutableState<String>,
    error: MutableState<String?>,
) {
    val q = searchQ.value.trim()
    // The query is trimmed first, so " a " gives "a" of length 1 and only sets the hint, with no
    // request.
    if (q.length < 2) {
        searchHint.value = "Type at least 2 characters."
        return
    }
    scope.launch {
        searchBusy.value = true
        error.value = null
        runCatching {
            // Blank city and country are sent as null. The "all" tab sends no audience, the
            // open-now flag is sent only when true, and the rating filter is sent as 4.0 or null.
            commerce.servicesSearch(
                q = q,
                city = city.value.ifBlank { null },
                countryCode = country.value.ifBlank { null },
                audience = audienceTab.value.takeIf { it == "company" || it == "freelancer" },
                openNow = filterOpenNow.value.takeIf { it },
                minRating = if (filterMinRating4.value) 4.0 else null,
                sort = filterSort.value.ifBlank { null },
            )
        }.onSuccess { res ->
            searchCategories.value = res.categories.ifEmpty { res.results }
            // Categories fall back to the `results` list when the categories list is empty.
            searchVenues.value = res.venues
            // The hint is set only when all three lists are empty, using the server's empty hint,
            // then its message, then a text quoting the query.
            searchHint.value = if (res.categories.isEmpty() && res.results.isEmpty() && res.venues.isEmpty()) {
                res.emptyHint ?: res.message ?: "Nothing matched \"$q\"."
            } else {
                ""
            }
        }.onFailure { error.value = ApiError.message(it) }
        searchBusy.value = false
    }
}

/** Uses a recent place again: the location is set and saved, and browsing goes on there. */
internal fun applyRecentLocation(
    loadStaff: Ref.ObjectRef<(ServiceTaxonomyDto?) -> Unit>,
    country: MutableState<String>,
    city: MutableState<String>,
    town: MutableState<String?>,
    subTown: MutableState<String?>,
    area: MutableState<String?>,
    nearMeActive: MutableState<Boolean>,
    tokenStore: TokenStore,
    step: MutableState<ServicesStep>,
    info: MutableState<String?>,
    searchQ: MutableState<String>,
    searchCategories: MutableState<List<ServiceTaxonomyDto>>,
    searchVenues: MutableState<List<ServiceNearbyVenueDto>>,
    searchHint: MutableState<String>,
    path: LastServicesPath,
) {
    // Every level is taken from the path, so null town, sub-town or area clear any level set
    // before.
    country.value = path.countryCode
    city.value = path.city
    town.value = path.town
    subTown.value = path.subTown
    area.value = path.area
    // A recent place replaces near-me browsing with a fixed location.
    nearMeActive.value = false
    // The place is saved again only when both country and city are non-blank.
    persistLocation(tokenStore, city, area, country, town, subTown)
    clearSearch(searchQ, searchCategories, searchVenues, searchHint)
    info.value = null
    // Setting BROWSE here, together with the city and area changes above, lets the screen's
    // catalog effect reload for the new place.
    step.value = ServicesStep.BROWSE
}

// ---- Staff loading (ServicesHubLoader) ----

/** A city given without a country takes the country the saved places know it in. */
internal fun coerceCountryForCity(city: MutableState<String>, area: MutableState<String?>, country: MutableState<String>) {
    // Only a blank country with a set city is changed, and then always to the fixed code "AE"; a
    // set country is never replaced.
    if (country.value.isBlank() && city.value.isNotBlank()) {
        country.value = "AE"
    }
}

/** True when a city or an area is chosen. */
internal fun hasLocation(city: MutableState<String>, area: MutableState<String?>): Boolean =
    city.value.isNotBlank() || !area.value.isNullOrBlank()

/** The company tab's filters applied on the loaded list. */
internal fun applyCompanyClientFilters(
    list: List<BusinessDto>,
    filters: CompanyFilterState,
    lat: Double?,
    lng: Double?,
): List<BusinessDto> = list.filter { b ->
    (!filters.openNow || b.openStatus?.isOpen == true) &&
        (filters.minRating == null || (b.ratingAvg ?: 0.0) >= filters.minRating) &&
        (!filters.verifiedOnly || b.isVerified == true) &&
        (!filters.offersDeals || b.offersDeals == true) &&
        (!filters.hasTeam || (b.teamCount ?: b.team?.size ?: 0) > 0) &&
        (!filters.instantBook || b.instantBook == true) &&
        (filters.radiusKm == null || lat == null || lng == null || b.distanceKm == null || b.distanceKm <= filters.radiusKm)
}
