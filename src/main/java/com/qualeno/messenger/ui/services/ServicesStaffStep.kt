/*
 * Builds the provider step of the services hub as one LazyColumn: a row of filter chips, then
 * either a map section or the list rows, then a reset button when nothing is shown, with the
 * company filter dialog drawn on top. The chips and buttons hand the loadStaff callback (held in a
 * Ref), the caller's filter states and the selected service to small action objects that run on
 * click. The shared filter and area states belong to the caller; only list-or-map mode and the
 * dialog flag live in this step. Three card composables share one frame with a details line and a
 * directions button. openStaff fetches a full profile before switching to PROFILE, and the
 * accessors at the end wrap MutableState reads and writes.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.TokenStore
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.BusinessDto
import com.qualeno.messenger.data.api.ServiceNearbyVenueDto
import com.qualeno.messenger.data.api.ServiceTaxonomyDto

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import kotlin.jvm.internal.Ref

/**
 * The services hub's STAFF step: the providers of the selected service (or audience), with the
 * quick filters (open now, 4★+, sort), the company filter sheet on the company tab, and a list or
 * map view. A card opens the provider's profile (PROFILE); the map view lists the pins.
 */
@Composable
internal fun ServicesStaffStep(
    step: MutableState<ServicesStep>,
    scope: CoroutineScope,
    commerce: CommerceRepository,
    tokenStore: TokenStore,
    loadStaff: Ref.ObjectRef<(ServiceTaxonomyDto?) -> Unit>,
    staff: MutableState<List<BusinessDto>>,
    audienceTab: MutableState<String>,
    selectedService: MutableState<ServiceTaxonomyDto?>,
    profile: MutableState<BusinessDto?>,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    info: MutableState<String?>,
    mapHonesty: MutableState<String?>,
    companyFilters: MutableState<CompanyFilterState>,
    filterSort: MutableState<String>,
    filterOpenNow: MutableState<Boolean>,
    filterMinRating4: MutableState<Boolean>,
    nearMeActive: MutableState<Boolean>,
    userLat: MutableState<Double?>,
    userLng: MutableState<Double?>,
    country: MutableState<String>,
    city: MutableState<String>,
    area: MutableState<String?>,
    town: MutableState<String?>,
    subTown: MutableState<String?>,
    modifier: Modifier = Modifier,
) {
    // Step-local states: list or map, and whether the company filter sheet is open.
    val staffViewMode = remember { mutableStateOf("list") }
    // Both live in remember, so they go back to list and closed whenever this step leaves
    // composition, while the filter values, being the caller's states, survive.
    val showCompanyFilters = remember { mutableStateOf(false) }
    // Recomputed on every recomposition from the shared tab, so switching to company swaps the
    // Open now and Sort handlers and adds the Filters chip.
    val isCompany = audienceTab.value == "company"

    LazyColumn(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // A fixed key keeps the chip row as the same lazy item while the items below it change.
        item(key = "staff-filters") {
            LazyRow(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                item {
                    // The company tab keeps openNow in its filter state; the other tabs flip only
                    // the shared flag.
                    FilterChip(
                        selected = if (isCompany) readCompanyFilters(companyFilters).openNow else readFilterOpenNow(filterOpenNow),
                        onClick = if (isCompany) {
                            // This handler gets both companyFilters and the shared filterOpenNow,
                            // while the other-tab handler gets only the shared flag.
                            OpenNowToggleAction(loadStaff, companyFilters, filterOpenNow, selectedService)
                        } else {
                            OpenNowToggleAndLoad(loadStaff, filterOpenNow, selectedService)
                        },
                        label = { Text("Open now") },
                    )
                }
                item {
                    // The 4★+ chip reads the shared flag on every tab, including the company tab,
                    // where the dialog keeps its own minimum rating in companyFilters.
                    FilterChip(
                        selected = readFilterMinRating4(filterMinRating4),
                        onClick = MinRating4ToggleAndLoad(loadStaff, filterMinRating4, selectedService),
                        label = { Text("4★+") },
                    )
                }
                item {
                    if (isCompany) {
                        // Selected for any sort but relevance, and the label shows the raw value,
                        // so a sort of name reads "Sort: name".
                        FilterChip(
                            selected = readCompanyFilters(companyFilters).sort != "relevance",
                            onClick = SortCycleAction(loadStaff, companyFilters, filterSort, selectedService),
                            label = { Text("Sort: ${readCompanyFilters(companyFilters).sort}") },
                        )
                    } else {
                        // Outside the company tab only the name sort counts as selected; the
                        // handler and SortLabel both work on the shared filterSort.
                        FilterChip(
                            selected = readFilterSort(filterSort) == "name",
                            onClick = SortToggleAndLoad(loadStaff, filterSort, selectedService),
                            label = { SortLabel(filterSort).invoke() },
                        )
                    }
                }
                if (isCompany) {
                    item {
                        // Compared with a default-constructed CompanyFilterState, so the chip is
                        // selected as soon as any field differs from its default.
                        FilterChip(
                            selected = readCompanyFilters(companyFilters) != CompanyFilterState(),
                            onClick = ShowCompanyFiltersOpen(showCompanyFilters),
                            label = { Text("Filters") },
                        )
                    }
                }
                item {
                    // The List and Map chips change only the local view mode and start no load, so
                    // both views show the same staff list.
                    FilterChip(
                        selected = staffViewMode.value == "list",
                        onClick = { SetStaffViewList(staffViewMode).invoke() },
                        label = { Text("List") },
                    )
                }
                item {
                    FilterChip(
                        selected = staffViewMode.value == "map",
                        onClick = { SetStaffViewMap(staffViewMode).invoke() },
                        label = { Text("Map") },
                    )
                }
            }
        }
        if (staffViewMode.value == "map") {
            // Map mode replaces the list rows; the reset button below still follows the same
            // emptiness check.
            staffMapItems(
                staff = staff.value,
                mapHonesty = mapHonesty.value,
                onOpen = { person -> OpenStaffProfile(scope, profile, step, loading, commerce, error).invoke(person) },
            )
        } else {
            // invoke(this) adds the list's items to this same LazyColumn scope instead of nesting
            // another scrolling list.
            ServicesHubStaffList(
                staff = staff,
                audienceTab = audienceTab,
                scope = scope,
                profile = profile,
                step = step,
                loading = loading,
                commerce = commerce,
                error = error,
                userLat = userLat,
                userLng = userLng,
            ).invoke(this)
        }
        // Hidden while a load runs, so it does not flash between a request and its result; shown
        // in both list and map mode whenever staff is empty.
        if (staff.value.isEmpty() && !loading.value) {
            item(key = "staff-reset") {
                OutlinedButton(
                    onClick = {
                        ResetFiltersAndLoadStaff(
                            loadStaff, nearMeActive, country, city, area, town, subTown, companyFilters, tokenStore,
                        ).invoke()
                    },
                    modifier = Modifier.padding(horizontal = 16.dp),
                ) { Text("Reset filters and area") }
            }
        }
    }

    // Composed outside the LazyColumn, so the dialog does not depend on the list's scroll position
    // or which items are visible.
    if (showCompanyFilters.value) {
        CompanyFiltersDialog(
            current = readCompanyFilters(companyFilters),
            onApply = ApplyCompanyFilters(
                loadStaff, companyFilters, filterOpenNow, filterMinRating4, filterSort, showCompanyFilters, selectedService,
            ),
            onReset = ResetCompanyFilters(loadStaff, companyFilters, filterOpenNow, selectedService),
            onDismiss = ShowCompanyFiltersClose(showCompanyFilters),
        )
    }
}

/** The map view: a placeholder map with one row per provider that has coordinates. */
private fun LazyListScope.staffMapItems(
    staff: List<BusinessDto>,
    mapHonesty: String?,
    onOpen: (BusinessDto) -> Unit,
) {
    // Each coordinate is picked on its own, top-level first and then the maps object, so a pin can
    // combine a top-level latitude with a maps longitude. Providers lacking a uuid or either
    // coordinate get no pin and are absent from the map view.
    val pins = staff.mapNotNull { p ->
        val lat = p.latitude ?: p.maps?.latitude
        val lng = p.longitude ?: p.maps?.longitude
        if (p.uuid == null || lat == null || lng == null) {
            null
        } else {
            // Each pin is paired with its provider so a tap can open the full DTO; pinApproximate
            // counts only when it is exactly true, so null reads as exact.
            StaffMapPin(p.uuid, p.displayName ?: "Provider", lat, lng, p.pinApproximate == true) to p
        }
    }
    item(key = "staff-map") {
        Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
            // The header counts pins, not providers: with 5 providers of which 2 lack coordinates
            // it reads "3 on the map".
            OsmMapPreview(if (pins.isEmpty()) "No pins here yet" else "${pins.size} on the map")
            // mapHonesty is shown only when it holds non-blank text.
            if (!mapHonesty.isNullOrBlank()) {
                Text(
                    mapHonesty,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
    // Lazy item keys must be unique, so each provider uuid may appear only once among the pins.
    items(pins, key = { "pin-" + it.first.uuid }) { (pin, person) ->
        Text(
            "📍 ${pin.name}" + if (pin.approximate) " (approximate)" else "",
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onOpen(person) }
                .padding(horizontal = 16.dp, vertical = 8.dp),
        )
    }
}

/** The company filter sheet: edits a draft of [current]; Apply hands it on, Reset clears open now. */
@Composable
private fun CompanyFiltersDialog(
    current: CompanyFilterState,
    onApply: (CompanyFilterState) -> Unit,
    onReset: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The draft is seeded only when the dialog enters composition; because the dialog is removed
    // whenever showCompanyFilters is false, each opening starts from the current filters and a
    // dismiss drops unapplied edits.
    val draft = remember { mutableStateOf(current) }
    // Apply passes the draft but does not close the dialog here; it stays until showCompanyFilters
    // is cleared, a state ApplyCompanyFilters is given. Reset runs onReset and then onDismiss, so
    // the draft's edits are never applied.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Company filters") },
        text = {
            Column {
                CompanyFilterRow("Open now", draft.value.openNow) { draft.value = draft.value.copy(openNow = it) }
                CompanyFilterRow("Rated 4★ or more", draft.value.minRating4) {
                    // The 4★ row stores its check as minRating, 4.0 when checked and null when
                    // unchecked, and is read back through minRating4.
                    draft.value = draft.value.copy(minRating = if (it) 4.0 else null)
                }
                CompanyFilterRow("Verified only", draft.value.verifiedOnly) { draft.value = draft.value.copy(verifiedOnly = it) }
                CompanyFilterRow("Offers deals", draft.value.offersDeals) { draft.value = draft.value.copy(offersDeals = it) }
                CompanyFilterRow("Has a team", draft.value.hasTeam) { draft.value = draft.value.copy(hasTeam = it) }
                CompanyFilterRow("Instant book", draft.value.instantBook) { draft.value = draft.value.copy(instantBook = it) }
            }
        },
        confirmButton = { TextButton(onClick = { onApply(draft.value) }) { Text("Apply") } },
        dismissButton = {
            TextButton(onClick = {
                onReset()
                onDismiss()
            }) { Text("Reset") }
        },
    )
}

@Composable
private fun CompanyFilterRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // The whole row is clickable and flips the current value, so tapping the label works like
    // tapping the checkbox.
    Row(
        Modifier.fillMaxWidth().clickable { onChange(!checked) },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Checkbox(checked = checked, onCheckedChange = onChange)
        Text(label)
    }
}

/** A freelancer's card: tap opens the profile, "Book" goes on to the services or booking. */
@Composable
internal fun FreshaFreelancerCard(
    provider: BusinessDto,
    onClick: () -> Unit,
    onSelect: () -> Unit,
    userLat: Double?,
    userLng: Double?,
) {
    // Freelancer cards carry the kind label "Freelancer" and put Book before any directions
    // button.
    StaffCardFrame(provider, userLat, userLng, "Freelancer", onClick) {
        TextButton(onClick = onSelect) { Text("Book") }
    }
}

/** A company's or shop's card: tap opens its page. */
@Composable
internal fun FreshaCompanyCard(
    provider: BusinessDto,
    onClick: () -> Unit,
    userLat: Double?,
    userLng: Double?,
) {
    StaffCardFrame(provider, userLat, userLng, "Company", onClick) {}
}

/** A plain provider's card: tap opens the profile. */
@Composable
internal fun StaffCard(
    profile: BusinessDto,
    userLat: Double?,
    userLng: Double?,
    onClick: () -> Unit,
) {
    // No kind is passed, so the details line starts at the specialty.
    StaffCardFrame(profile, userLat, userLng, null, onClick) {}
}

@Composable
private fun StaffCardFrame(
    p: BusinessDto,
    userLat: Double?,
    userLng: Double?,
    kind: String?,
    onClick: () -> Unit,
    actions: @Composable () -> Unit,
) {
    // Read here because the directions action is handed a Context to open the maps link.
    val ctx = LocalContext.current
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f))
            .clickable(onClick = onClick)
            .padding(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                p.displayName ?: "Provider",
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(1f),
            )
            StaffFavoriteIcon(p).Content()
        }
        // Missing parts drop out before joining: kind Company, no specialty, area null, city
        // Leeds, ratingAvg 4.56 and ratingCount 12 give "Company · Leeds · ★ 4.6 (12)". The %.1f
        // formats use the default locale, so the decimal separator can be a comma.
        val details = listOfNotNull(
            kind,
            p.specialtyTitle,
            listOfNotNull(p.area, p.city).joinToString(", ").ifBlank { null },
            p.ratingAvg?.let { "★ %.1f".format(it) + (p.ratingCount?.let { n -> " ($n)" } ?: "") },
            staffDistanceKm(p, userLat, userLng)?.let { "%.1f km".format(it) },
            p.openStatus?.label,
        )
        // When every part is null the details Text is left out instead of showing an empty line.
        if (details.isNotEmpty()) {
            Text(
                details.joinToString(" · "),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // actions() comes first, so Book sits before the directions button, which appears only
        // when the maps url is non-blank.
        Row {
            actions()
            val mapsUrl = p.maps?.url
            if (!mapsUrl.isNullOrBlank()) {
                TextButton(onClick = { OpenMapsAction(ctx, mapsUrl).invoke() }) { DirectionsLabel(p).invoke(this) }
            }
        }
    }
}

/** The server's distance, else the straight-line distance from the user's position when both are known. */
private fun staffDistanceKm(p: BusinessDto, userLat: Double?, userLng: Double?): Double? {
    // A server-supplied distance always wins, even when the user's position is known.
    p.distanceKm?.let { return it }
    // Only the top-level coordinates count here, not the maps object the map view falls back to,
    // so a provider with maps-only coordinates shows no distance.
    val lat = p.latitude ?: return null
    val lng = p.longitude ?: return null
    if (userLat == null || userLng == null) return null
    // Haversine great-circle distance with a mean Earth radius of 6371 km. One degree of latitude
    // apart on the same longitude gives dLat ≈ 0.017453, a ≈ 7.615e-5 and 2 × 6371 × asin(√a) ≈
    // 111.2 km.
    val r = 6371.0
    val dLat = Math.toRadians(lat - userLat)
    val dLng = Math.toRadians(lng - userLng)
    val a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
        Math.cos(Math.toRadians(userLat)) * Math.cos(Math.toRadians(lat)) * Math.sin(dLng / 2) * Math.sin(dLng / 2)
    return 2 * r * Math.asin(Math.sqrt(a))
}

/**
 * A map's place: a plain box with the pin's label. No map tiles are fetched (OpenStreetMap's tile
 * servers are not reached from here).
 */
@Composable
internal fun OsmMapPreview(embed: String, modifier: Modifier = Modifier) {
    // A fixed 120 dp height whatever the label says.
    Box(
        modifier
            .fillMaxWidth()
            .height(120.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant),
        contentAlignment = Alignment.Center,
    ) {
        Text("Map · $embed", style = MaterialTheme.typography.bodySmall)
    }
}

/** Rows of nearby venues, keyed by uuid; a tap hands the venue's uuid to [onOpenNearby]. */
internal fun LazyListScope.nearbyVenueItems(venues: List<ServiceNearbyVenueDto>, onOpenNearby: (String) -> Unit) {
    // Keys come from NearbyVenueUuid and must be unique across the venues list.
    items(venues, key = { "venue-" + NearbyVenueUuid(it) }) { n ->
        Column(
            Modifier
                .fillMaxWidth()
                .clickable(onClick = NearbyVenueClick(n, onOpenNearby))
                .padding(horizontal = 16.dp, vertical = 8.dp),
        ) {
            Text(n.displayName ?: "Venue", fontWeight = FontWeight.SemiBold)
            // Missing area, city or distance drop out, so a venue with none of them shows an empty
            // second line.
            Text(
                listOfNotNull(n.area, n.city, n.distanceKm?.let { "%.1f km".format(it) }).joinToString(" · "),
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Loads [person]'s full profile (services/staff/{uuid}) into [profile] and moves to PROFILE; a
 * failed load leaves the step and shows the error.
 */
internal fun openStaff(
    scope: CoroutineScope,
    profile: MutableState<BusinessDto?>,
    step: MutableState<ServicesStep>,
    loading: MutableState<Boolean>,
    commerce: CommerceRepository,
    error: MutableState<String?>,
    person: BusinessDto,
) {
    // A provider with no uuid opens nothing: no load, no step change and no error.
    val uuid = person.uuid ?: return
    scope.launch {
        loading.value = true
        // The old error is cleared before the request so it does not sit beside a fresh load.
        error.value = null
        runCatching { commerce.servicesStaffProfile(uuid) }
            .onSuccess { res ->
                profile.value = res.staff ?: person
                step.value = ServicesStep.PROFILE
            }
            .onFailure { error.value = ApiError.message(it) }
        // Reached after either outcome, because runCatching turns a thrown error into a failure
        // instead of leaving the coroutine early.
        loading.value = false
    }
}

/**
 * Thin accessors that only read or assign MutableState.value, with no checks or side effects.
 */
internal fun readSelectedService(s: MutableState<ServiceTaxonomyDto?>): ServiceTaxonomyDto? = s.value
internal fun readCompanyFilters(s: MutableState<CompanyFilterState>): CompanyFilterState = s.value
internal fun writeCompanyFilters(s: MutableState<CompanyFilterState>, v: CompanyFilterState) { s.value = v }
internal fun setCompanyFilters(s: MutableState<CompanyFilterState>, v: CompanyFilterState) { s.value = v }
internal fun readFilterOpenNow(s: MutableState<Boolean>): Boolean = s.value
internal fun writeFilterOpenNow(s: MutableState<Boolean>, v: Boolean) { s.value = v }
internal fun readFilterMinRating4(s: MutableState<Boolean>): Boolean = s.value
internal fun writeFilterMinRating4(s: MutableState<Boolean>, v: Boolean) { s.value = v }
internal fun readFilterSort(s: MutableState<String>): String = s.value
internal fun writeFilterSort(s: MutableState<String>, v: String) { s.value = v }
internal fun writeShowCompanyFilters(s: MutableState<Boolean>, v: Boolean) { s.value = v }
internal fun setStaffViewMode(s: MutableState<String>, v: String) { s.value = v }
internal fun setNearMeActive(s: MutableState<Boolean>, v: Boolean) { s.value = v }
internal fun setCountry(s: MutableState<String>, v: String) { s.value = v }
internal fun setCity(s: MutableState<String>, v: String) { s.value = v }
internal fun setArea(s: MutableState<String?>, v: String?) { s.value = v }
internal fun setTown(s: MutableState<String?>, v: String?) { s.value = v }
internal fun setSubTown(s: MutableState<String?>, v: String?) { s.value = v }
