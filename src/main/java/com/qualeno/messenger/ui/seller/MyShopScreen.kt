package com.qualeno.messenger.ui.seller

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.CatalogDto
import com.qualeno.messenger.data.api.CategoryTreeDto
import com.qualeno.messenger.data.api.ServiceTaxonomyDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * My shop (HomeOverlay.Shop): become a seller, the business profile and its KYC note, the seller plan, the
 * catalog with publish and share to the Market Hub, and the ways to add an item, seller orders, customers,
 * insights, service bookings and the venue gallery. The header is [MyShopScreenItemContent].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MyShopScreen(
    commerce: CommerceRepository,
    social: SocialRepository?,
    chat: ChatRepository?,
    onBack: () -> Unit,
    onOpenOrders: () -> Unit,
    onOpenCustomers: () -> Unit,
    onOpenInsights: () -> Unit,
    onCatalogPublished: () -> Unit,
    onOpenMarketHub: ((String, String) -> Unit)?,
) {
    val scope = rememberCoroutineScope()
    val error = remember { mutableStateOf<String?>(null) }
    val shopErrorScope = remember { mutableStateOf<String?>(null) }
    val profileRetryHint = remember { mutableStateOf<String?>(null) }
    val catalogRetryHint = remember { mutableStateOf<String?>(null) }
    val profileLoading = remember { mutableStateOf<Boolean>(false) }
    val catalogLoading = remember { mutableStateOf<Boolean>(false) }
    val isSeller = remember { mutableStateOf<Boolean>(false) }
    val profileEmptyHint = remember { mutableStateOf<String?>(null) }
    val profileErrorHint = remember { mutableStateOf<String?>(null) }
    val profileLoadBusyHint = remember { mutableStateOf<String?>(null) }
    val profileBusyHint = remember { mutableStateOf<String?>(null) }
    val profileDismissHint = remember { mutableStateOf<String?>(null) }
    val profileMetaEnforceHonesty = remember { mutableStateOf<String?>(null) }
    val profileSyncSuccessHonesty = remember { mutableStateOf<String?>(null) }
    val verifiedBadgeHonesty = remember { mutableStateOf<String?>(null) }
    val catalogEntryHonesty = remember { mutableStateOf<String?>(null) }
    val shopName = remember { mutableStateOf<String>("") }
    val profileAbout = remember { mutableStateOf<String>("") }
    val customerInstructions = remember { mutableStateOf<String>("") }
    val businessProfileType = remember { mutableStateOf<String>("") }
    val profileCity = remember { mutableStateOf<String>("") }
    val profileTown = remember { mutableStateOf<String>("") }
    val profileArea = remember { mutableStateOf<String>("") }
    val profileAddress = remember { mutableStateOf<String>("") }
    val profileCountry = remember { mutableStateOf<String>("") }
    val profileCategoryId = remember { mutableStateOf<Long?>(null) }
    val website = remember { mutableStateOf<String>("") }
    val kycNote = remember { mutableStateOf<String>("") }
    val kycStatus = remember { mutableStateOf<String?>(null) }
    val kycDocUploaded = remember { mutableStateOf<Boolean>(false) }
    val kycDocHonesty = remember { mutableStateOf<String?>(null) }
    val kycHonesty = remember { mutableStateOf<String?>(null) }
    val workAreasHonesty = remember { mutableStateOf<String?>(null) }
    val servesCitiesEmptyHint = remember { mutableStateOf<String?>(null) }
    val serviceRadiusKmText = remember { mutableStateOf<String>("") }
    val serviceRadiusKmMax = remember { mutableStateOf<Double?>(null) }
    val serviceRadiusHonesty = remember { mutableStateOf<String?>(null) }
    val travelFeeNote = remember { mutableStateOf<String?>(null) }
    val approvalStatus = remember { mutableStateOf<String?>(null) }
    val canAddListings = remember { mutableStateOf<Boolean>(false) }
    val catalogueUrl = remember { mutableStateOf<String?>(null) }
    val shopSlug = remember { mutableStateOf<String?>(null) }
    val businessUuid = remember { mutableStateOf<String?>(null) }
    val profileCompleteness = remember { mutableStateOf<Double?>(null) }
    val completenessHint = remember { mutableStateOf<String?>(null) }
    val hoursSummary = remember { mutableStateOf<String?>(null) }
    val profileFieldsHint = remember { mutableStateOf<String?>(null) }
    val hoursHonesty = remember { mutableStateOf<String?>(null) }
    val websiteHonesty = remember { mutableStateOf<String?>(null) }
    val addressEmptyHint = remember { mutableStateOf<String?>(null) }
    val websiteEmptyHint = remember { mutableStateOf<String?>(null) }
    val hoursEmptyHint = remember { mutableStateOf<String?>(null) }
    val selectedServiceSlugs = remember { mutableStateOf<Set<String>>(emptySet()) }
    val selectedWorkCities = remember { mutableStateOf<Set<String>>(emptySet()) }
    val hoursOpen = remember { mutableStateOf<String>("") }
    val hoursClose = remember { mutableStateOf<String>("") }
    val hoursText = remember { mutableStateOf<String>("") }
    val catalogs = remember { mutableStateOf<List<CatalogDto>>(emptyList()) }
    val catalogEmptyHint = remember { mutableStateOf<String?>(null) }
    val catalogBusyHint = remember { mutableStateOf<String?>(null) }
    val catalogErrorHint = remember { mutableStateOf<String?>(null) }
    val catalogMetaHonesty = remember { mutableStateOf<String?>(null) }
    val catalogLoadBusyHint = remember { mutableStateOf<String?>(null) }
    val catalogFilterEmptyHint = remember { mutableStateOf<String?>(null) }
    val catalogEmptyActionHint = remember { mutableStateOf<String?>(null) }
    val catalogCreateRetryHint = remember { mutableStateOf<String?>(null) }
    val catalogDraftFilterHonesty = remember { mutableStateOf<String?>(null) }
    val catalogPublishedFilterHonesty = remember { mutableStateOf<String?>(null) }
    val catalogUpdateRetryHint = remember { mutableStateOf<String?>(null) }
    val catalogDeleteRetryHint = remember { mutableStateOf<String?>(null) }
    val catalogDismissHint = remember { mutableStateOf<String?>(null) }
    val catalogSyncSuccessHonesty = remember { mutableStateOf<String?>(null) }
    val catalogMetaEnforceHonesty = remember { mutableStateOf<String?>(null) }
    val joinTree = remember { mutableStateOf<List<CategoryTreeDto>>(emptyList()) }
    val serviceTaxonomy = remember { mutableStateOf<List<ServiceTaxonomyDto>>(emptyList()) }
    val sellerPlanLoadFailed = remember { mutableStateOf<Boolean>(false) }
    val sellerPlanName = remember { mutableStateOf<String?>(null) }
    val sellerPlanSlug = remember { mutableStateOf<String?>(null) }
    val sellerActiveListings = remember { mutableStateOf<Int?>(null) }
    val sellerMaxListings = remember { mutableStateOf<Int?>(null) }
    val sellerPlanHint = remember { mutableStateOf<String?>(null) }
    val profileSaving = remember { mutableStateOf<Boolean>(false) }
    val info = remember { mutableStateOf<String?>(null) }
    val showShopExtras = remember { mutableStateOf<Boolean>(false) }
    val showCatalogueLink = remember { mutableStateOf<Boolean>(false) }
    val showAdd = remember { mutableStateOf<Boolean>(false) }
    val showUpgradePlans = remember { mutableStateOf<Boolean>(false) }
    val showProfileEditor = remember { mutableStateOf<Boolean>(false) }
    val showVenueGalleryTools = remember { mutableStateOf<Boolean>(false) }
    val showProfileCategoryPicker = remember { mutableStateOf<Boolean>(false) }
    val filter = remember { mutableStateOf<String>("all") }
    val role = remember { mutableStateOf("shop_company") }
    val showServiceBookings = remember { mutableStateOf(false) }

    val reload: () -> Unit = {
        scope.launch {
            loadMyShop(
                commerce, isSeller, profileLoading, catalogLoading, error, shopErrorScope, shopName, profileAbout,
                customerInstructions, businessProfileType, profileCity, profileTown, profileArea, profileAddress,
                profileCountry, profileCategoryId, website, kycNote, kycStatus, approvalStatus, canAddListings,
                catalogueUrl, shopSlug, businessUuid, profileCompleteness, catalogs, joinTree, sellerPlanLoadFailed,
                sellerPlanName, sellerPlanSlug, sellerActiveListings, sellerMaxListings, sellerPlanHint,
                selectedWorkCities, selectedServiceSlugs, serviceRadiusKmText, serviceTaxonomy,
            )
        }
    }
    LaunchedEffect(Unit) { reload() }

    when {
        showAdd.value -> MsbAddCatalogItemScreen(
            commerce = commerce,
            forceServiceType = businessProfileType.value == "freelancer",
            createRetryHint = catalogCreateRetryHint.value,
            onBack = { showAdd.value = false },
            onSaved = { message ->
                showAdd.value = false
                info.value = message
                onCatalogPublished()
                reload()
            },
        )
        showServiceBookings.value -> SellerServiceBookingsScreen(
            commerce = commerce,
            onBack = { showServiceBookings.value = false },
        )
        showVenueGalleryTools.value -> ServiceVenueGalleryToolsScreen(
            commerce = commerce,
            onBack = { showVenueGalleryTools.value = false },
            onOpenMyShop = { showVenueGalleryTools.value = false },
        )
        else -> Scaffold(
            topBar = {
                TopAppBar(
                    title = { ShopTitle(isSeller, businessProfileType).invoke() },
                    navigationIcon = { ShopBackButton(onBack).invoke() },
                    actions = {
                        ShopTopAppBarActions(
                            catalogueUrl.value, onOpenCustomers, onOpenOrders, onOpenInsights,
                            isSeller, showCatalogueLink, showServiceBookings,
                        ).invoke(this)
                    },
                )
            },
        ) { padding ->
            LazyColumn(
                Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                if (!isSeller.value) {
                    item {
                        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                            Text("Open your shop on the Market", fontWeight = FontWeight.SemiBold)
                            OutlinedButton(onClick = ToggleRoleAction(role), content = { RoleTypeLabel(role).invoke(this) })
                            OutlinedTextField(
                                value = shopName.value,
                                onValueChange = ShopNameChangeAction(shopName),
                                label = { Text("Shop name") },
                                singleLine = true,
                                modifier = Modifier.fillMaxWidth(),
                            )
                            Button(
                                onClick = {
                                    scope.launch {
                                        runCatching { commerce.becomeSeller(role.value, shopName.value) }
                                            .onSuccess {
                                                info.value = "Seller profile created"
                                                error.value = null
                                                reload()
                                            }
                                            .onFailure { error.value = ApiError.message(it) }
                                    }
                                },
                                enabled = !profileLoading.value,
                                modifier = Modifier.fillMaxWidth(),
                            ) { Text("Become a seller") }
                        }
                    }
                } else {
                    item {
                        with(
                            MyShopScreenItemContent(
                        error = error,
                        shopErrorScope = shopErrorScope,
                        profileRetryHint = profileRetryHint,
                        catalogRetryHint = catalogRetryHint,
                        scope = scope,
                        profileLoading = profileLoading,
                        catalogLoading = catalogLoading,
                        commerce = commerce,
                        isSeller = isSeller,
                        profileEmptyHint = profileEmptyHint,
                        profileErrorHint = profileErrorHint,
                        profileLoadBusyHint = profileLoadBusyHint,
                        profileBusyHint = profileBusyHint,
                        profileDismissHint = profileDismissHint,
                        profileMetaEnforceHonesty = profileMetaEnforceHonesty,
                        profileSyncSuccessHonesty = profileSyncSuccessHonesty,
                        verifiedBadgeHonesty = verifiedBadgeHonesty,
                        catalogEntryHonesty = catalogEntryHonesty,
                        shopName = shopName,
                        profileAbout = profileAbout,
                        customerInstructions = customerInstructions,
                        businessProfileType = businessProfileType,
                        profileCity = profileCity,
                        profileTown = profileTown,
                        profileArea = profileArea,
                        profileAddress = profileAddress,
                        profileCountry = profileCountry,
                        profileCategoryId = profileCategoryId,
                        website = website,
                        kycNote = kycNote,
                        kycStatus = kycStatus,
                        kycDocUploaded = kycDocUploaded,
                        kycDocHonesty = kycDocHonesty,
                        kycHonesty = kycHonesty,
                        workAreasHonesty = workAreasHonesty,
                        servesCitiesEmptyHint = servesCitiesEmptyHint,
                        serviceRadiusKmText = serviceRadiusKmText,
                        serviceRadiusKmMax = serviceRadiusKmMax,
                        serviceRadiusHonesty = serviceRadiusHonesty,
                        travelFeeNote = travelFeeNote,
                        approvalStatus = approvalStatus,
                        canAddListings = canAddListings,
                        catalogueUrl = catalogueUrl,
                        shopSlug = shopSlug,
                        businessUuid = businessUuid,
                        profileCompleteness = profileCompleteness,
                        completenessHint = completenessHint,
                        hoursSummary = hoursSummary,
                        profileFieldsHint = profileFieldsHint,
                        hoursHonesty = hoursHonesty,
                        websiteHonesty = websiteHonesty,
                        addressEmptyHint = addressEmptyHint,
                        websiteEmptyHint = websiteEmptyHint,
                        hoursEmptyHint = hoursEmptyHint,
                        selectedServiceSlugs = selectedServiceSlugs,
                        selectedWorkCities = selectedWorkCities,
                        hoursOpen = hoursOpen,
                        hoursClose = hoursClose,
                        hoursText = hoursText,
                        catalogs = catalogs,
                        catalogEmptyHint = catalogEmptyHint,
                        catalogBusyHint = catalogBusyHint,
                        catalogErrorHint = catalogErrorHint,
                        catalogMetaHonesty = catalogMetaHonesty,
                        catalogLoadBusyHint = catalogLoadBusyHint,
                        catalogFilterEmptyHint = catalogFilterEmptyHint,
                        catalogEmptyActionHint = catalogEmptyActionHint,
                        catalogCreateRetryHint = catalogCreateRetryHint,
                        catalogDraftFilterHonesty = catalogDraftFilterHonesty,
                        catalogPublishedFilterHonesty = catalogPublishedFilterHonesty,
                        catalogUpdateRetryHint = catalogUpdateRetryHint,
                        catalogDeleteRetryHint = catalogDeleteRetryHint,
                        catalogDismissHint = catalogDismissHint,
                        catalogSyncSuccessHonesty = catalogSyncSuccessHonesty,
                        catalogMetaEnforceHonesty = catalogMetaEnforceHonesty,
                        joinTree = joinTree,
                        serviceTaxonomy = serviceTaxonomy,
                        sellerPlanLoadFailed = sellerPlanLoadFailed,
                        sellerPlanName = sellerPlanName,
                        sellerPlanSlug = sellerPlanSlug,
                        sellerActiveListings = sellerActiveListings,
                        sellerMaxListings = sellerMaxListings,
                        sellerPlanHint = sellerPlanHint,
                        profileSaving = profileSaving,
                        info = info,
                        showShopExtras = showShopExtras,
                        showCatalogueLink = showCatalogueLink,
                        showAdd = showAdd,
                        showUpgradePlans = showUpgradePlans,
                        showProfileEditor = showProfileEditor,
                        showVenueGalleryTools = showVenueGalleryTools,
                        showProfileCategoryPicker = showProfileCategoryPicker,
                        filter = filter,
                            ),
                        ) { Content() }
                    }
                    item {
                        // The KYC note of the profile editor, sent for review (SubmitKycNote).
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            Text("Verification: ${kycStatus.value ?: "none"}", Modifier.weight(1f))
                            TextButton(
                                onClick = {
                                    scope.launch {
                                        runCatching { commerce.updateBusiness(kycNote = kycNote.value, submitKyc = true) }
                                            .onSuccess {
                                                info.value = "Verification submitted"
                                                error.value = null
                                                reload()
                                            }
                                            .onFailure {
                                                error.value = ApiError.message(it)
                                                shopErrorScope.value = "profile"
                                            }
                                    }
                                },
                            ) { Text("Submit for verification") }
                        }
                    }
                    if (showUpgradePlans.value) {
                        item {
                            SellerPlanColumnContent(
                                sellerPlanLoadFailed, sellerPlanName, sellerActiveListings, sellerMaxListings,
                                sellerPlanHint, showUpgradePlans,
                            )()
                        }
                    }
                    val filtered = catalogs.value.filter {
                        when (filter.value) {
                            "draft" -> it.isActive != true
                            "published" -> it.isActive == true
                            else -> true
                        }
                    }
                    if (filtered.isEmpty()) {
                        item {
                            Text(
                                catalogEmptyHint.value ?: "No items yet — tap Add listing.",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                    items(filtered, key = { it.uuid ?: it.title.orEmpty() }) { item ->
                        MyShopCatalogRow(
                            item = item,
                            onPublish = { on ->
                                val uuid = item.uuid
                                if (uuid != null) {
                                    scope.launch {
                                        runCatching {
                                            commerce.updateCatalog(uuid, isActive = on)
                                            catalogs.value = commerce.myCatalogs()
                                        }.onSuccess {
                                            info.value = if (on) "Published" else "Moved to drafts"
                                            if (on) onCatalogPublished()
                                            reload()
                                        }.onFailure { error.value = ApiError.message(it) }
                                    }
                                }
                            },
                            onShare = ShareCatalogClick(item, social, chat, scope, info, onOpenMarketHub, error),
                            onDelete = {
                                val uuid = item.uuid
                                if (uuid != null) {
                                    scope.launch {
                                        runCatching {
                                            commerce.deleteCatalog(uuid)
                                            catalogs.value = commerce.myCatalogs()
                                        }.onFailure { error.value = ApiError.message(it) }
                                    }
                                }
                            },
                        )
                    }
                }
            }
        }
    }

    if (showCatalogueLink.value) {
        AlertDialog(
            onDismissRequest = { showCatalogueLink.value = false },
            title = { Text("Catalogue link") },
            text = { Text(catalogueUrl.value ?: "No catalogue link yet") },
            confirmButton = { TextButton(onClick = { showCatalogueLink.value = false }) { Text("Close") } },
        )
    }
}

/** One catalog item of My shop: title, price and status, publish switch, share to the Market Hub, delete. */
@Composable
private fun MyShopCatalogRow(
    item: CatalogDto,
    onPublish: (Boolean) -> Unit,
    onShare: () -> Unit,
    onDelete: () -> Unit,
) {
    Column(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(item.title.orEmpty(), fontWeight = FontWeight.SemiBold)
                Text(
                    "${item.price ?: 0.0} ${item.currency.orEmpty()} · " +
                        if (item.isActive == true) "Published" else "Draft",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Switch(checked = item.isActive == true, onCheckedChange = onPublish)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            TextButton(onClick = onShare) { Text("Share to Market Hub") }
            TextButton(onClick = onDelete) { Text("Delete") }
        }
    }
}

/**
 * Loads the business, the seller's catalogs, the category tree, the bookable services and the seller plan into the
 * screen's state.
 */
private suspend fun loadMyShop(
    commerce: CommerceRepository,
    isSeller: MutableState<Boolean>,
    profileLoading: MutableState<Boolean>,
    catalogLoading: MutableState<Boolean>,
    error: MutableState<String?>,
    shopErrorScope: MutableState<String?>,
    shopName: MutableState<String>,
    profileAbout: MutableState<String>,
    customerInstructions: MutableState<String>,
    businessProfileType: MutableState<String>,
    profileCity: MutableState<String>,
    profileTown: MutableState<String>,
    profileArea: MutableState<String>,
    profileAddress: MutableState<String>,
    profileCountry: MutableState<String>,
    profileCategoryId: MutableState<Long?>,
    website: MutableState<String>,
    kycNote: MutableState<String>,
    kycStatus: MutableState<String?>,
    approvalStatus: MutableState<String?>,
    canAddListings: MutableState<Boolean>,
    catalogueUrl: MutableState<String?>,
    shopSlug: MutableState<String?>,
    businessUuid: MutableState<String?>,
    profileCompleteness: MutableState<Double?>,
    catalogs: MutableState<List<CatalogDto>>,
    joinTree: MutableState<List<CategoryTreeDto>>,
    sellerPlanLoadFailed: MutableState<Boolean>,
    sellerPlanName: MutableState<String?>,
    sellerPlanSlug: MutableState<String?>,
    sellerActiveListings: MutableState<Int?>,
    sellerMaxListings: MutableState<Int?>,
    sellerPlanHint: MutableState<String?>,
    selectedWorkCities: MutableState<Set<String>>,
    selectedServiceSlugs: MutableState<Set<String>>,
    serviceRadiusKmText: MutableState<String>,
    serviceTaxonomy: MutableState<List<ServiceTaxonomyDto>>,
) {
    profileLoading.value = true
    val businessResult = runCatching { commerce.myBusiness() }
        .onFailure {
            error.value = ApiError.message(it)
            shopErrorScope.value = "profile"
        }
    val business = businessResult.getOrNull()
    profileLoading.value = false
    if (businessResult.isFailure) return
    isSeller.value = business != null
    if (business == null) return
    shopName.value = business.displayName.orEmpty()
    profileAbout.value = business.description.orEmpty()
    customerInstructions.value = business.customerInstructions.orEmpty()
    businessProfileType.value = business.profileType.orEmpty()
    profileCity.value = business.city.orEmpty()
    profileTown.value = business.town.orEmpty()
    profileArea.value = business.area.orEmpty()
    profileAddress.value = business.addressLine.orEmpty()
    profileCountry.value = business.countryCode.orEmpty()
    selectedWorkCities.value = citiesFromWorkAreas(business.workAreas)
    selectedServiceSlugs.value = business.serviceSlugs.orEmpty().toSet()
    serviceRadiusKmText.value = business.serviceRadiusKm?.toBigDecimal()?.stripTrailingZeros()?.toPlainString().orEmpty()
    profileCategoryId.value = business.category?.id
    website.value = business.website.orEmpty()
    kycNote.value = business.kycNote.orEmpty()
    kycStatus.value = business.kycStatus
    approvalStatus.value = business.approvalStatus
    canAddListings.value = business.canAddListings ?: true
    catalogueUrl.value = business.catalogueUrl
    shopSlug.value = business.slug
    businessUuid.value = business.uuid
    profileCompleteness.value = business.profileCompleteness
    catalogLoading.value = true
    runCatching { commerce.myCatalogs() }
        .onSuccess { catalogs.value = it }
        .onFailure {
            error.value = ApiError.message(it)
            shopErrorScope.value = "catalog"
        }
    catalogLoading.value = false
    runCatching { commerce.categoryTree() }.onSuccess { joinTree.value = it }
    runCatching { commerce.servicesCatalog() }.onSuccess { serviceTaxonomy.value = it.services }
    runCatching { commerce.sellerPlansMine() }
        .onSuccess {
            sellerPlanLoadFailed.value = false
            sellerPlanName.value = it.plan?.name
            sellerPlanSlug.value = it.plan?.slug
            sellerActiveListings.value = it.activeListings
            sellerMaxListings.value = it.plan?.maxListings
            sellerPlanHint.value = it.message
        }
        .onFailure { sellerPlanLoadFailed.value = true }
}

/**
 * Saves the business profile editor's fields that the profile takes (the header's "Save profile"; the
 * open / close times and hours note do not map onto its day-by-day hours) and says so, or shows the error.
 */
internal fun CoroutineScope.launchSave(
    commerce: CommerceRepository,
    shopName: MutableState<String>,
    profileAbout: MutableState<String>,
    profileCategoryId: MutableState<Long?>,
    profileCountry: MutableState<String>,
    profileCity: MutableState<String>,
    selectedWorkCities: MutableState<Set<String>>,
    serviceRadiusKmText: MutableState<String>,
    profileTown: MutableState<String>,
    profileArea: MutableState<String>,
    profileAddress: MutableState<String>,
    website: MutableState<String>,
    selectedServiceSlugs: MutableState<Set<String>>,
    kycNote: MutableState<String>,
    info: MutableState<String?>,
    error: MutableState<String?>,
    shopErrorScope: MutableState<String?>,
) {
    launch {
        runCatching {
            commerce.updateBusiness(
                displayName = shopName.value,
                description = profileAbout.value,
                categoryId = profileCategoryId.value,
                countryCode = profileCountry.value.ifBlank { null },
                city = profileCity.value.ifBlank { null },
                workAreas = workAreasFromCities(selectedWorkCities.value, profileCountry.value),
                serviceRadiusKm = serviceRadiusKmText.value.trim().toDoubleOrNull(),
                town = profileTown.value.ifBlank { null },
                area = profileArea.value.ifBlank { null },
                addressLine = profileAddress.value.ifBlank { null },
                website = website.value.ifBlank { null },
                serviceSlugs = selectedServiceSlugs.value.toList(),
                kycNote = kycNote.value.ifBlank { null },
            )
        }.onSuccess {
            info.value = "Profile saved"
            error.value = null
            shopErrorScope.value = null
        }.onFailure {
            error.value = ApiError.message(it)
            shopErrorScope.value = "profile"
        }
    }
}
