/*
 * Composes the services hub as one Scaffold whose body switches on a single `step` state. Every
 * piece of state is remembered here and handed as MutableState holders to the step contents and
 * action helpers, which write into them so the next recomposition shows the new step or list.
 * Loaders are kept in `Ref.ObjectRef` holders that are reassigned on every recomposition. At
 * start, the saved path picks the first step. One effect then loads the location options and the
 * wallet, another reloads the catalog whenever city or area changes, and a third loads the cart
 * each time the step becomes CART.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.TokenStore
import com.qualeno.messenger.data.api.BusinessDto
import com.qualeno.messenger.data.api.ServiceBookingCartLineDto
import com.qualeno.messenger.data.api.ServiceBookingDto
import com.qualeno.messenger.data.api.ServiceTaxonomyDto
import com.qualeno.messenger.data.api.ServicesTaxonomyResponse
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import com.qualeno.messenger.data.api.ServiceNearbyVenueDto
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/**
 * The services hub: one screen over [ServicesStep]. LOCATION picks the area, BROWSE walks the
 * taxonomy (supers, mains, subs), STAFF lists the providers of a service, PROFILE and BOOK show a
 * provider and book a slot, HISTORY lists my bookings and CART the booking cart. The shared states
 * live here; each step's content takes the ones it reads or writes.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ServicesHubScreen(
    commerce: CommerceRepository,
    chat: ChatRepository,
    social: SocialRepository,
    tokenStore: TokenStore,
    initialStaffUuid: String? = null,
    onClose: (() -> Unit)? = null,
    onMessageStaff: ((Long, String) -> Unit)? = null,
    onStartCallStaff: ((Long, String, String) -> Unit)? = null,
    onOpenStorefront: (String) -> Unit = {},
) {
    // The application context, not the Activity, is passed on to the catalog loaders and the
    // super-expanding grid block.
    val appContext = LocalContext.current.applicationContext
    // Coroutines launched on this scope are cancelled when the hub leaves composition, so pending
    // loads stop with the screen.
    val scope = rememberCoroutineScope()
    // The saved path is read once per composition entry. With no saved path and no staff uuid the
    // hub opens on LOCATION; with either it opens on BROWSE, and the location states below are
    // seeded from the path.
    val saved = remember { tokenStore.lastServicesPath() }

    // Shared states of the steps.
    val step = remember { mutableStateOf(if (saved == null && initialStaffUuid == null) ServicesStep.LOCATION else ServicesStep.BROWSE) }
    val loading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val info = remember { mutableStateOf<String?>(null) }

    // Location.
    val country = remember { mutableStateOf(saved?.countryCode ?: "") }
    // Without a saved path, country and city start as blank strings and the lower levels as null;
    // `persistLocation` saves nothing until both country and city are non-blank.
    val city = remember { mutableStateOf(saved?.city ?: "") }
    val town = remember { mutableStateOf<String?>(saved?.town) }
    val subTown = remember { mutableStateOf<String?>(saved?.subTown) }
    val area = remember { mutableStateOf<String?>(saved?.area) }
    // The ladder starts at the "country" level; `openLocationStep` and the back press move it
    // between "country", "city", "town", "sub_town", "sub_city" and "area".
    val locationLevel = remember { mutableStateOf("country") }
    // Starts as "ladder"; `openLocationStep` overwrites it with "near_me" or "browse" whenever the
    // location step is opened from the browse screen.
    val locationPickerMode = remember { mutableStateOf("ladder") }
    val locationQuery = remember { mutableStateOf("") }
    // Options of the current ladder level as pairs; the location list below matches the query
    // against both halves of each pair.
    val options = remember { mutableStateOf<List<Pair<String, String>>>(emptyList()) }
    // Read once here; `openLocationStep` re-reads the store each time the location step opens, so
    // places saved meanwhile show up.
    val recentLocations = remember { mutableStateOf(tokenStore.recentServicesLocations()) }
    // Latitude and longitude stay null until some step writes them; both are handed to the staff
    // loader and the staff step.
    val userLat = remember { mutableStateOf<Double?>(null) }
    val userLng = remember { mutableStateOf<Double?>(null) }
    val nearMeActive = remember { mutableStateOf(false) }
    // Default radius for near-me staff loading, passed to the loader together with `nearMeActive`.
    val nearMeRadiusKm = remember { mutableStateOf(3) }

    // Browse.
    val audienceTab = remember { mutableStateOf("all") }
    // Browsing starts at the top level of the taxonomy; a catalog load always resets it to SUPERS.
    val browseMode = remember { mutableStateOf(BrowseMode.SUPERS) }
    val supers = remember { mutableStateOf<List<ServiceTaxonomyDto>>(emptyList()) }
    // Holds the home answer's `supersTotal`, or the size of the supers list when the answer has
    // none.
    val supersTotal = remember { mutableStateOf(0) }
    // True only when the home or full taxonomy answer sets `supersTruncated` to true; a null flag
    // counts as false.
    val supersTruncated = remember { mutableStateOf(false) }
    val mainChildren = remember { mutableStateOf<List<ServiceTaxonomyDto>>(emptyList()) }
    val subChildren = remember { mutableStateOf<List<ServiceTaxonomyDto>>(emptyList()) }
    val selectedSuper = remember { mutableStateOf<ServiceTaxonomyDto?>(null) }
    val selectedMain = remember { mutableStateOf<ServiceTaxonomyDto?>(null) }
    val selectedService = remember { mutableStateOf<ServiceTaxonomyDto?>(null) }
    // The taxonomy snapshot is one of the sources `servicesHubOpenCategoryChildren` tries before
    // asking the server for a node's children.
    val taxonomySnapshot = remember { mutableStateOf<ServicesTaxonomyResponse?>(null) }
    // The job of the current children load; any new category load or browse back press cancels it
    // first, so an older answer cannot replace the newer level.
    val childrenJob = remember { mutableStateOf<Job?>(null) }
    // Background job that fetches the children of the mains just shown; it is cancelled together
    // with `childrenJob`.
    val prefetchJob = remember { mutableStateOf<Job?>(null) }
    // Non-null only when the home answer has no supers; the grid then shows it as a full-width
    // line.
    val categoryEmptyHint = remember { mutableStateOf<String?>(null) }

    // Staff and profile.
    val staff = remember { mutableStateOf<List<BusinessDto>>(emptyList()) }
    val profile = remember { mutableStateOf<BusinessDto?>(null) }
    // Filters of the company tab, applied on the loaded list by `applyCompanyClientFilters`.
    val companyFilters = remember { mutableStateOf(CompanyFilterState()) }
    // Sort key for the staff loader and search; a blank value is sent to search as null.
    val filterSort = remember { mutableStateOf("rank") }
    val filterOpenNow = remember { mutableStateOf(false) }
    val filterMinRating4 = remember { mutableStateOf(false) }
    // Text shown by the staff step; it is handed to the staff loader, which may write it.
    val mapHonesty = remember { mutableStateOf<String?>(null) }

    // Wallet, bookings and cart.
    val walletBalance = remember { mutableStateOf(0.0) }
    // Default currency code until the wallet answers; a wallet answer without a currency keeps it.
    val walletCurrency = remember { mutableStateOf("AED") }
    val bookings = remember { mutableStateOf<List<ServiceBookingDto>>(emptyList()) }
    // True while a cart removal is running; it disables every Remove button on the cart lines.
    val bookingBusy = remember { mutableStateOf(false) }
    val cartItems = remember { mutableStateOf<List<ServiceBookingCartLineDto>>(emptyList()) }
    // Deposit total and subtotal stay null until a cart answer arrives; checkout treats a null
    // deposit total as 0.0.
    val cartDepositTotal = remember { mutableStateOf<Double?>(null) }
    val cartSubtotal = remember { mutableStateOf<Double?>(null) }
    val cartCurrency = remember { mutableStateOf("AED") }

    // Search.
    val searchQ = remember { mutableStateOf("") }
    // True while a search request runs; it disables the search button so one query is in flight at
    // a time.
    val searchBusy = remember { mutableStateOf(false) }
    val searchCategories = remember { mutableStateOf<List<ServiceTaxonomyDto>>(emptyList()) }
    val searchVenues = remember { mutableStateOf<List<ServiceNearbyVenueDto>>(emptyList()) }
    val searchHint = remember { mutableStateOf("") }
    val featured = remember { mutableStateOf<List<ServiceTaxonomyDto>>(emptyList()) }
    val allServices = remember { mutableStateOf<List<ServiceTaxonomyDto>>(emptyList()) }
    // Letter filter of the supers grid; every catalog load sets it back to null.
    val letterFilter = remember { mutableStateOf<String?>(null) }
    val expandSupersBusy = remember { mutableStateOf(false) }
    val recommendedVenues = remember { mutableStateOf<List<ServiceNearbyVenueDto>>(emptyList()) }
    // Location hits filled by the hierarchy load from the location query.
    val globalLocationHits = remember { mutableStateOf<List<Pair<String, String>>>(emptyList()) }

    // Loaders the step contents call through; assigned here, so a content built earlier still
    // calls the current one.
    val loadHierarchy = remember { Ref.ObjectRef<(String) -> Unit>() }
    // Each call launches a new hierarchy load for the given level on the hub scope; the level
    // string is the same one kept in `locationLevel`.
    loadHierarchy.element = { level ->
        scope.launch(block = ServicesHubRoomHierarchyLoad(level, loading, locationQuery, globalLocationHits, social, country, city, town, subTown, options, error))
    }
    // Holder for the staff loader, reassigned like `loadHierarchy` so captured references call the
    // current lambda.
    val loadStaff = remember { Ref.ObjectRef<(ServiceTaxonomyDto?) -> Unit>() }
    // A null service keeps the selected service, reloading the staff for it (for example after a
    // filter change). The old list is cleared and the step switches to STAFF before the loader
    // starts, so the staff step first shows an empty list.
    loadStaff.element = { svc ->
        if (svc != null) selectedService.value = svc
        staff.value = emptyList()
        step.value = ServicesStep.STAFF
        scope.launch {
            // The loader receives every filter and location state plus `staff`, `step` and
            // `profile`, and writes its results into them.
            ServicesHubLoader(
                scope, commerce, tokenStore, svc, audienceTab, companyFilters, city, area, town, subTown, country,
                userLat, userLng, filterSort, filterOpenNow, filterMinRating4, nearMeRadiusKm, nearMeActive, staff,
                loading, error, info, mapHonesty, step, profile,
            ).load()
        }
    }
    // Built on each recomposition over the current states and invoked by the city/area effect
    // below.
    val loadCatalog = LoadCatalogAction(
        scope, appContext, audienceTab, featured, supers, allServices, browseMode, taxonomySnapshot, commerce,
        supersTruncated, supersTotal, categoryEmptyHint, selectedSuper, selectedMain, mainChildren, subChildren,
        letterFilter, error, city, area, recommendedVenues, country, info,
    )
    // Built on each recomposition; it is the onClick of the browse screen's location button.
    val openLocation = OpenLocationAction(
        tokenStore, loadHierarchy, locationPickerMode, locationQuery, recentLocations, city, country, town, subTown,
        area, nearMeActive, locationLevel, step,
    )

    // The location ladder starts at the countries when no place is saved; the browse home loads
    // for the chosen place, and the wallet for the deposits.
    LaunchedEffect(Unit) {
        // The location options are loaded only when the hub starts on LOCATION, using the
        // "country" level set above.
        if (step.value == ServicesStep.LOCATION) loadHierarchy.element.invoke(locationLevel.value)
        // A failing wallet call is ignored and the balance stays 0.0. A wallet with a null balance
        // also sets 0.0, so any non-zero deposit then fails the checkout balance check.
        runCatching { commerce.wallet() }.getOrNull()?.let { w ->
            walletBalance.value = w.availableBalance ?: 0.0
            walletCurrency.value = w.currency ?: walletCurrency.value
        }
    }
    // Keyed on city and area, this runs at first composition and again whenever either changes; a
    // change of country, town or sub-town alone does not reload the catalog.
    LaunchedEffect(city.value, area.value) { loadCatalog() }
    // A provider opened from outside the hub (a staff link, a chat's "Book again") shows its profile.
    LaunchedEffect(initialStaffUuid) {
        // Runs again only if the hub is given a different `initialStaffUuid`; a null uuid does
        // nothing.
        initialStaffUuid?.let { openServicesStaffLink(it, scope, profile, step, loading, commerce, error) }
    }
    LaunchedEffect(step.value) {
        // The cart is reloaded each time the step changes to CART, including after an add-to-cart
        // switches to it.
        if (step.value == ServicesStep.CART) {
            servicesHubLoadCart(scope, commerce, cartItems, cartDepositTotal, cartSubtotal, cartCurrency, error)
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = ServicesHubStepTitle(step, nearMeActive, selectedService, audienceTab, profile, browseMode, selectedSuper, selectedMain),
                navigationIcon = {
                    ServicesHubNavigationIcon(
                        step.value != ServicesStep.BROWSE || browseMode.value == BrowseMode.MAINS || browseMode.value == BrowseMode.SUBS,
                        onClose, initialStaffUuid, step, staff, profile, selectedService, nearMeActive, loadHierarchy,
                        locationPickerMode, city, area, locationLevel, subTown, town, locationQuery, childrenJob, prefetchJob,
                        browseMode, subChildren, selectedSuper, selectedMain, scope, loadStaff, mainChildren, info, loading,
                        taxonomySnapshot, commerce, error, supers,
                    ).invoke()
                },
                actions = {
                    ServicesHubTopBarActions(
                        step, browseMode, scope, loading, commerce, bookings, info, error, walletBalance, walletCurrency,
                        tokenStore, loadHierarchy, locationPickerMode, locationQuery, recentLocations, city, country, town,
                        subTown, area, nearMeActive, locationLevel,
                    ).invoke()
                    if (step.value == ServicesStep.BROWSE) {
                        // Entry points to HISTORY and CART exist only on the browse step;
                        // `servicesHubNavigateBack` returns both to BROWSE.
                        TextButton(onClick = { step.value = ServicesStep.HISTORY }) { Text("My bookings") }
                        TextButton(onClick = { step.value = ServicesStep.CART }) { Text("Cart") }
                    }
                },
            )
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // The progress bar, error and info lines sit above every step, so any action writing
            // these states shows its outcome here.
            if (loading.value) LinearProgressIndicator(Modifier.fillMaxWidth())
            error.value?.let { Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(horizontal = 16.dp)) }
            info.value?.let { Text(it, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(horizontal = 16.dp)) }
            // The test tag follows the step, for example "services-step-cart" on the CART step.
            Box(Modifier.fillMaxSize().testTag("services-step-${step.value.name.lowercase()}")) {
                when (step.value) {
                    ServicesStep.LOCATION -> Column(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
                        LocationLevelTitle(locationLevel).invoke()
                        OutlinedTextField(
                            value = locationQuery.value,
                            onValueChange = LocationQueryUpdate(locationQuery),
                            modifier = Modifier.fillMaxWidth().testTag("services-location-query"),
                            singleLine = true,
                        )
                        // Recent places appear only at the top level of the ladder; picking one
                        // skips the ladder entirely.
                        if (locationLevel.value == "country") {
                            recentLocations.value.forEach { path ->
                                TextButton(
                                    onClick = servicesScreenApplyRecentLocationLambda(
                                        path, loadStaff, country, city, town, subTown, area, nearMeActive, tokenStore, step,
                                        info, searchQ, searchCategories, searchVenues, searchHint,
                                    ),
                                ) { Text(listOfNotNull(path.area, path.city, path.countryCode).joinToString(", ")) }
                            }
                        }
                        // The query is trimmed before matching. A blank query keeps all options;
                        // otherwise an option stays when either half of its pair contains the
                        // query, ignoring case. For example, " dub " keeps ("AE-DU", "Dubai").
                        val q = locationQuery.value.trim()
                        val filteredOptions = options.value.filter { q.isBlank() || it.second.contains(q, ignoreCase = true) || it.first.contains(q, ignoreCase = true) }
                        LazyColumn(Modifier.fillMaxSize()) {
                            // The rows shown come from the filtered list, while the full `options`
                            // state is passed along as well.
                            ServicesHubLazyListContent(
                                filteredOptions, loadHierarchy, locationLevel, country, options, city, town, subTown, area,
                                tokenStore, step, locationQuery,
                            ).invoke(this)
                        }
                    }
                    ServicesStep.BROWSE -> Column(Modifier.fillMaxSize().padding(horizontal = 12.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // Opens the location picker through `openLocation`, from the current
                            // country when one is set.
                            TextButton(onClick = openLocation, modifier = Modifier.testTag("services-location")) {
                                ServicesHubLocationLabel(country, city, subTown, area).invoke(this)
                            }
                        }
                        // Rebuilt on each recomposition and called with the audience key of the
                        // chip that was tapped.
                        val audienceSelect = ServicesHubAudienceSelect(
                            loadStaff, nearMeActive, audienceTab, letterFilter, searchQ, searchCategories, searchVenues,
                            searchHint, selectedService, staff, scope, appContext, featured, supers, allServices, browseMode,
                            taxonomySnapshot, commerce, supersTruncated, supersTotal, categoryEmptyHint, selectedSuper,
                            selectedMain, mainChildren, subChildren, error, city, area, recommendedVenues, country, info, step,
                        )
                        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            // The first half of each pair is the audience key stored in
                            // `audienceTab`; search sends only "company" or "freelancer" and sends
                            // "all" as no audience.
                            listOf("all" to "All", "company" to "Companies", "freelancer" to "Freelancers").forEach { (key, label) ->
                                FilterChip(
                                    selected = audienceTab.value == key,
                                    onClick = { audienceSelect(key) },
                                    label = servicesScreenChipTextLambda(label),
                                )
                            }
                            FilterChip(
                                selected = browseMode.value == BrowseMode.ALL,
                                onClick = { browseMode.value = if (browseMode.value == BrowseMode.ALL) BrowseMode.SUPERS else BrowseMode.ALL },
                                label = servicesScreenChipTextLambda("A-Z"),
                            )
                        }
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            OutlinedTextField(
                                value = searchQ.value,
                                onValueChange = ServicesHubSearchQueryChanged(searchQ),
                                modifier = Modifier.weight(1f).testTag("services-search"),
                                placeholder = { Text("Search services or venues") },
                                singleLine = true,
                            )
                            // The search button is disabled while a search runs; `runSearch`
                            // itself asks for at least two characters.
                            Button(
                                onClick = ServicesHubSearchAction(
                                    scope, searchQ, filterOpenNow, filterMinRating4, searchBusy, commerce, city, country,
                                    audienceTab, filterSort, searchCategories, searchVenues, searchHint, error,
                                ),
                                enabled = !searchBusy.value,
                                modifier = Modifier.padding(start = 6.dp),
                            ) { ServicesHubSearchButtonContent(searchBusy).invoke(this) }
                        }
                        // The hint is either the "at least 2 characters" notice or the server's
                        // empty-result text, and is blank otherwise.
                        if (searchHint.value.isNotBlank()) Text(searchHint.value, style = MaterialTheme.typography.bodySmall)
                        // While search results exist they replace the whole category grid, until
                        // Clear search empties them.
                        if (searchCategories.value.isNotEmpty() || searchVenues.value.isNotEmpty()) {
                            TextButton(onClick = ServicesHubClearSearchAction(searchQ, searchCategories, searchVenues, searchHint)) { Text("Clear search") }
                            LazyColumn(Modifier.fillMaxWidth().weight(1f)) {
                                // The "c-" and "v-" prefixes keep category keys and venue keys
                                // apart within the one LazyColumn.
                                items(searchCategories.value, key = { "c-" + taxonomyKey(it) }) { cat ->
                                    TextButton(
                                        onClick = ServicesHubCategoryClickAction(
                                            cat, searchQ, searchCategories, searchVenues, searchHint, tokenStore, selectedSuper,
                                            selectedMain, selectedService, audienceTab, scope, childrenJob, loadStaff, mainChildren,
                                            browseMode, info, subChildren, loading, taxonomySnapshot, commerce, prefetchJob, error,
                                        ),
                                    ) { Text(serviceDisplayName(cat)) }
                                }
                                // A venue without a uuid is keyed by its display name, or by an
                                // empty string when that is missing too.
                                items(searchVenues.value, key = { "v-" + (it.uuid ?: it.displayName.orEmpty()) }) { v ->
                                    TextButton(
                                        onClick = ServicesHubVenueClickAction(
                                            v, searchQ, searchCategories, searchVenues, searchHint, scope, profile, step, loading, commerce, error,
                                        ),
                                    ) { Text(listOfNotNull(v.displayName, v.area ?: v.city).joinToString(" · ")) }
                                }
                            }
                        } else {
                            // Adaptive columns fit as many tiles as the width allows, each at
                            // least 104 dp wide.
                            LazyVerticalGrid(columns = GridCells.Adaptive(104.dp), modifier = Modifier.fillMaxSize()) {
                                when (browseMode.value) {
                                    BrowseMode.SUPERS -> {
                                        // The supers tiles come first; the hint and Featured items
                                        // follow in the same grid.
                                        servicesHubGridBlock(
                                            supers.value, tokenStore, selectedSuper, selectedMain, selectedService, audienceTab, scope,
                                            childrenJob, loadStaff, mainChildren, browseMode, info, subChildren, loading,
                                            taxonomySnapshot, commerce, prefetchJob, error, supersTruncated, letterFilter,
                                            expandSupersBusy, appContext, supers, supersTotal, categoryEmptyHint, recommendedVenues,
                                            profile, step,
                                        )
                                        // The hint spans the whole grid row through `maxLineSpan`,
                                        // whatever the column count.
                                        categoryEmptyHint.value?.let { hint ->
                                            item(key = "empty-hint", span = { GridItemSpan(maxLineSpan) }) { Text(hint) }
                                        }
                                        val featuredList = featured.value
                                        if (featuredList.isNotEmpty()) {
                                            item(key = "featured-header", span = { GridItemSpan(maxLineSpan) }) { Text("Featured", style = MaterialTheme.typography.titleSmall) }
                                            // Featured items are addressed by index, and each key
                                            // is built from the node at that index.
                                            items(
                                                count = featuredList.size,
                                                key = FeaturedItemKey({ "featured-" + taxonomyKey(it) }, featuredList),
                                                contentType = ::FeaturedNullContentType,
                                            ) { index ->
                                                val svc = featuredList[index]
                                                ServiceIconTile(
                                                    node = svc,
                                                    onClick = FeaturedClickAction(
                                                        svc, selectedMain, selectedService, browseMode, selectedSuper, mainChildren, scope,
                                                        childrenJob, loadStaff, info, subChildren, loading, taxonomySnapshot, commerce,
                                                        prefetchJob, error,
                                                    ),
                                                )
                                            }
                                        }
                                    }
                                    // Mains are shown from `mainChildren`, which
                                    // `servicesHubOpenCategoryChildren` fills when a super is
                                    // opened.
                                    BrowseMode.MAINS -> ServicesHubGridContent(
                                        mainChildren, tokenStore, loadStaff, selectedMain, selectedService, audienceTab, selectedSuper,
                                        scope, childrenJob, browseMode, info, subChildren, loading, taxonomySnapshot, commerce,
                                        prefetchJob, error,
                                    )
                                    // A sub tap goes through `onFeaturedClick`, so a sub that has
                                    // children and is not of kind "service" opens another SUBS
                                    // level instead of loading staff.
                                    BrowseMode.SUBS -> SubCategoryGridItems(subChildren) { svc ->
                                        onFeaturedClick(
                                            selectedMain, selectedService, browseMode, selectedSuper, mainChildren, scope, childrenJob,
                                            loadStaff, info, subChildren, loading, taxonomySnapshot, commerce, prefetchJob, error, svc,
                                        )
                                    }.invoke(this)
                                    // The A-Z list shows `allServices` from the catalog call, with
                                    // the same tap handling as the featured tiles.
                                    BrowseMode.ALL -> ServiceGridItems(
                                        allServices.value, selectedMain, selectedService, browseMode, selectedSuper, mainChildren, scope,
                                        childrenJob, loadStaff, info, subChildren, loading, taxonomySnapshot, commerce, prefetchJob, error,
                                    ).invoke(this)
                                }
                            }
                        }
                    }
                    ServicesStep.CART -> LazyColumn(
                        Modifier.fillMaxSize().padding(horizontal = 16.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // An empty cart shows only this line; the summary item below is left out.
                        if (cartItems.value.isEmpty()) {
                            item(key = "cart-empty") { Text("Your booking cart is empty.") }
                        }
                        // Each line's Column carries a "cart-line-" test tag with its `lineId`.
                        items(cartItems.value, key = CartLineKey) { line ->
                            Column(Modifier.fillMaxWidth().testTag("cart-line-${line.lineId}")) {
                                Text(line.serviceTitle ?: "Service", fontWeight = FontWeight.SemiBold)
                                Text(line.businessName.orEmpty(), style = MaterialTheme.typography.bodySmall)
                                // Missing values fall back here: a null start shows "—", a null
                                // percent shows 30, a null amount shows 0.00, and a null currency
                                // uses the cart's. For example, a line with depositAmount 12.5 and
                                // no percent or currency reads "… · deposit 30% = 12.50 AED" while
                                // the cart currency is still the default.
                                Text(
                                    "${line.startsAt ?: "—"} · deposit ${line.depositPercent ?: 30}% = ${"%.2f".format(line.depositAmount ?: 0.0)} ${line.currency ?: cartCurrency.value}",
                                    style = MaterialTheme.typography.labelMedium,
                                )
                                // Every Remove button is disabled while any removal is running, so
                                // only one removal request is in flight at a time.
                                TextButton(
                                    onClick = RemoveCartLineAction(line, scope, bookingBusy, commerce, cartItems, cartDepositTotal, cartSubtotal, error),
                                    enabled = !bookingBusy.value,
                                ) { Text("Remove") }
                            }
                        }
                        if (cartItems.value.isNotEmpty()) {
                            item(key = "cart-summary") {
                                // The summary holds the checkout states and the wallet, and it can
                                // move the step on to HISTORY.
                                CartSummaryItem(
                                    cartSubtotal, cartDepositTotal, cartCurrency, bookingBusy, scope, walletBalance, error, commerce,
                                    cartItems, info, walletCurrency, step, loading, bookings,
                                ).invoke(this)
                            }
                        }
                    }
                    // Parts B, C, D: the staff list, the profile and booking, my bookings.
                    ServicesStep.STAFF -> ServicesStaffStep(
                        step = step, scope = scope, commerce = commerce, tokenStore = tokenStore, loadStaff = loadStaff,
                        staff = staff, audienceTab = audienceTab, selectedService = selectedService, profile = profile,
                        loading = loading, error = error, info = info, mapHonesty = mapHonesty, companyFilters = companyFilters,
                        filterSort = filterSort, filterOpenNow = filterOpenNow, filterMinRating4 = filterMinRating4,
                        nearMeActive = nearMeActive, userLat = userLat, userLng = userLng, country = country, city = city,
                        area = area, town = town, subTown = subTown,
                    )
                    // PROFILE and BOOK share one content. The back press maps BOOK to PROFILE, and
                    // PROFILE back to STAFF, or to BROWSE when the staff list is empty.
                    ServicesStep.PROFILE, ServicesStep.BOOK -> ServicesStaffProfileStep(
                        step = step, scope = scope, commerce = commerce, profile = profile, loading = loading, info = info,
                        error = error, selectedService = selectedService, city = city, area = area,
                        walletBalance = walletBalance, walletCurrency = walletCurrency, bookings = bookings,
                        cartItems = cartItems, cartDepositTotal = cartDepositTotal, cartSubtotal = cartSubtotal,
                        cartCurrency = cartCurrency, onMessageStaff = onMessageStaff, onStartCallStaff = onStartCallStaff, onOpenStorefront = onOpenStorefront,
                    )
                    // My bookings share the `bookings` list that checkout prepends new bookings
                    // to.
                    ServicesStep.HISTORY -> ServicesBookingHistoryStep(
                        scope, commerce, bookings, bookingBusy, loading, info, error, walletBalance, walletCurrency,
                    )
                }
            }
        }
    }
}
