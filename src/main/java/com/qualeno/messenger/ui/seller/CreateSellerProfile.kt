/*
 * Turns the current account into a seller through the commerce repository. On success it reloads
 * the seller screen state; on failure it reports the error. It reads two inputs, from the role and
 * shop-name states, and calls becomeSeller. The only states it writes itself are info and error.
 * It passes the scope, the repository and every state except role and info to refresh on the given
 * scope. On failure nothing but error changes: the thrown error becomes a message built by
 * ApiError, and every other state keeps its old value.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.CatalogDto
import com.qualeno.messenger.data.api.CategoryTreeDto
import com.qualeno.messenger.data.api.ServiceTaxonomyDto
import kotlinx.coroutines.CoroutineScope

/**
 * Must be called from a coroutine, because it suspends on the repository call. Its scope parameter
 * is used only as the receiver of refresh. Its long list of states is forwarded as a group, so
 * adding a field to refresh means threading a new parameter through here too. The two argument
 * lists must stay in the order refresh declares, because most of them share the types
 * MutableState<String> or MutableState<Boolean>. A swapped pair of those would still compile and
 * would silently write one state into another.
 */
private suspend fun createSellerProfile(
    commerce: CommerceRepository,
    role: MutableState<String>,
    shopName: MutableState<String>,
    info: MutableState<String>,
    error: MutableState<String?>,
    scope: CoroutineScope,
    profileLoading: MutableState<Boolean>,
    catalogLoading: MutableState<Boolean>,
    isSeller: MutableState<Boolean>,
    profileEmptyHint: MutableState<String>,
    profileErrorHint: MutableState<String>,
    profileLoadBusyHint: MutableState<String>,
    profileBusyHint: MutableState<String>,
    profileRetryHint: MutableState<String>,
    profileDismissHint: MutableState<String>,
    profileMetaEnforceHonesty: MutableState<String>,
    profileSyncSuccessHonesty: MutableState<String>,
    verifiedBadgeHonesty: MutableState<String>,
    catalogEntryHonesty: MutableState<String>,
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
    kycStatus: MutableState<String>,
    kycDocUploaded: MutableState<Boolean>,
    kycDocHonesty: MutableState<String>,
    kycHonesty: MutableState<String>,
    workAreasHonesty: MutableState<String>,
    servesCitiesEmptyHint: MutableState<String>,
    serviceRadiusKmText: MutableState<String>,
    serviceRadiusKmMax: MutableState<Double>,
    serviceRadiusHonesty: MutableState<String>,
    travelFeeNote: MutableState<String>,
    approvalStatus: MutableState<String>,
    canAddListings: MutableState<Boolean>,
    catalogueUrl: MutableState<String?>,
    shopSlug: MutableState<String?>,
    businessUuid: MutableState<String?>,
    profileCompleteness: MutableState<Double>,
    completenessHint: MutableState<String>,
    hoursSummary: MutableState<String>,
    profileFieldsHint: MutableState<String>,
    hoursHonesty: MutableState<String>,
    websiteHonesty: MutableState<String>,
    addressEmptyHint: MutableState<String>,
    websiteEmptyHint: MutableState<String>,
    hoursEmptyHint: MutableState<String>,
    selectedServiceSlugs: MutableState<Set<String>>,
    selectedWorkCities: MutableState<Set<String>>,
    hoursOpen: MutableState<String>,
    hoursClose: MutableState<String>,
    hoursText: MutableState<String>,
    catalogs: MutableState<List<CatalogDto>>,
    catalogEmptyHint: MutableState<String>,
    catalogBusyHint: MutableState<String>,
    catalogErrorHint: MutableState<String>,
    catalogMetaHonesty: MutableState<String>,
    catalogRetryHint: MutableState<String>,
    catalogLoadBusyHint: MutableState<String>,
    catalogFilterEmptyHint: MutableState<String>,
    catalogEmptyActionHint: MutableState<String>,
    catalogCreateRetryHint: MutableState<String>,
    catalogDraftFilterHonesty: MutableState<String>,
    catalogPublishedFilterHonesty: MutableState<String>,
    catalogUpdateRetryHint: MutableState<String>,
    catalogDeleteRetryHint: MutableState<String>,
    catalogDismissHint: MutableState<String>,
    catalogSyncSuccessHonesty: MutableState<String>,
    catalogMetaEnforceHonesty: MutableState<String>,
    joinTree: MutableState<List<CategoryTreeDto>>,
    serviceTaxonomy: MutableState<List<ServiceTaxonomyDto>>,
    sellerPlanLoadFailed: MutableState<Boolean>,
    sellerPlanName: MutableState<String?>,
    sellerPlanSlug: MutableState<String?>,
    sellerActiveListings: MutableState<Int?>,
    sellerMaxListings: MutableState<Int?>,
    sellerPlanHint: MutableState<String>,
) {
    // The role and shop-name reads run inside runCatching, so an exception from roleText or
    // shopNameText takes the same onFailure path as a failed becomeSeller call. The result value
    // of becomeSeller is not used; success only decides which branch runs.
    runCatching { commerce.becomeSeller(role.roleText(), shopName.shopNameText()) }
        .onSuccess {
            // Runs only after becomeSeller returned without throwing. The success message is set
            // before refresh starts, so it is already visible while the reload is under way.
            info.setInfo("Seller profile created")
            // Clears any error left from an earlier attempt. A retry that succeeds therefore does
            // not keep showing the old failure.
            error.setError(null)
            // This call sits outside runCatching. Anything refresh throws is therefore not turned
            // into an error message by the onFailure handler below and passes to the caller. The
            // error state is passed last, so refresh can report its own load problems into the
            // state this function has just cleared.
            scope.refresh(
                profileLoading, catalogLoading, commerce, isSeller,
                profileEmptyHint, profileErrorHint, profileLoadBusyHint, profileBusyHint, profileRetryHint,
                profileDismissHint, profileMetaEnforceHonesty, profileSyncSuccessHonesty, verifiedBadgeHonesty, catalogEntryHonesty,
                shopName, profileAbout, customerInstructions, businessProfileType, profileCity, profileTown, profileArea, profileAddress,
                profileCountry, profileCategoryId, website, kycNote, kycStatus, kycDocUploaded, kycDocHonesty,
                kycHonesty, workAreasHonesty, servesCitiesEmptyHint, serviceRadiusKmText, serviceRadiusKmMax, serviceRadiusHonesty, travelFeeNote,
                approvalStatus, canAddListings, catalogueUrl, shopSlug, businessUuid,
                profileCompleteness, completenessHint, hoursSummary, profileFieldsHint, hoursHonesty,
                websiteHonesty, addressEmptyHint, websiteEmptyHint, hoursEmptyHint,
                selectedServiceSlugs, selectedWorkCities, hoursOpen, hoursClose, hoursText,
                catalogs, catalogEmptyHint, catalogBusyHint, catalogErrorHint, catalogMetaHonesty,
                catalogRetryHint, catalogLoadBusyHint, catalogFilterEmptyHint, catalogEmptyActionHint, catalogCreateRetryHint, catalogDraftFilterHonesty, catalogPublishedFilterHonesty, catalogUpdateRetryHint, catalogDeleteRetryHint, catalogDismissHint, catalogSyncSuccessHonesty, catalogMetaEnforceHonesty,
                joinTree, serviceTaxonomy, sellerPlanLoadFailed, sellerPlanName, sellerPlanSlug, sellerActiveListings, sellerMaxListings, sellerPlanHint, error,
            )
        }
        .onFailure { error.setError(ApiError.message(it)) }
}
