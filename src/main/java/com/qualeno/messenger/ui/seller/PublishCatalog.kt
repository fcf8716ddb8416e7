/*
 * Sends a catalog's published or draft flag to the commerce repository and then updates the seller
 * screen's Compose state from the result. A single suspend function calls the update first. On
 * success it sets a confirmation message, calls the publish callback only when publishing, and
 * hands every state holder to refresh on the given scope. On failure it writes an error line and
 * skips both the callback and refresh. The long parameter list exists so that the refresh call can
 * receive those state holders.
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
 * Suspends until updateCatalog returns or throws. The caller must supply the scope and state
 * holders that the screen also reads. The same state objects are written here and passed to
 * refresh, so the screen and refresh share them rather than copies.
 */
private suspend fun publishCatalog(
    commerce: CommerceRepository,
    uuid: String,
    publish: Boolean,
    onCatalogPublished: () -> Unit,
    businessProfileType: MutableState<String>,
    info: MutableState<String?>,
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
    shopName: MutableState<String?>,
    profileAbout: MutableState<String?>,
    customerInstructions: MutableState<String?>,
    profileCity: MutableState<String?>,
    profileTown: MutableState<String?>,
    profileArea: MutableState<String?>,
    profileAddress: MutableState<String?>,
    profileCountry: MutableState<String>,
    profileCategoryId: MutableState<Long?>,
    website: MutableState<String?>,
    kycNote: MutableState<String?>,
    kycStatus: MutableState<String?>,
    kycDocUploaded: MutableState<Boolean>,
    kycDocHonesty: MutableState<String>,
    kycHonesty: MutableState<String>,
    workAreasHonesty: MutableState<String>,
    servesCitiesEmptyHint: MutableState<String>,
    serviceRadiusKmText: MutableState<String>,
    serviceRadiusKmMax: MutableState<Double>,
    serviceRadiusHonesty: MutableState<String>,
    travelFeeNote: MutableState<String?>,
    approvalStatus: MutableState<String>,
    canAddListings: MutableState<Boolean>,
    catalogueUrl: MutableState<String>,
    shopSlug: MutableState<String>,
    businessUuid: MutableState<String>,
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
    hoursText: MutableState<String?>,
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
    catalogUpdateRetryHint: MutableState<String?>,
    catalogDeleteRetryHint: MutableState<String>,
    catalogDismissHint: MutableState<String>,
    catalogSyncSuccessHonesty: MutableState<String>,
    catalogMetaEnforceHonesty: MutableState<String>,
    joinTree: MutableState<List<CategoryTreeDto>>,
    serviceTaxonomy: MutableState<List<ServiceTaxonomyDto>>,
    sellerPlanLoadFailed: MutableState<Boolean>,
    sellerPlanName: MutableState<String>,
    sellerPlanSlug: MutableState<String>,
    sellerActiveListings: MutableState<Int>,
    sellerMaxListings: MutableState<Int>,
    sellerPlanHint: MutableState<String>,
    error: MutableState<String?>,
) {
    // runCatching turns any exception from the update into the onFailure branch, so this function
    // does not rethrow a failed update to its caller.
    runCatching { commerce.updateCatalog(uuid, published = publish) }
        .onSuccess {
            // info is set only on success. It is not among the arguments given to refresh, so the
            // refresh call does not receive it.
            info.value =
                if (publish) {
                    // The comparison is exact and case-sensitive, so only the string "freelancer"
                    // yields "Published to Services". For example, "Freelancer" or any other type
                    // gets "Published to Market".
                    if (businessProfileType.value == "freelancer") {
                        "Published to Services"
                    } else {
                        "Published to Market"
                    }
                } else {
                    "Moved to draft"
                }
            // The callback runs only for a publish, never for a move to draft. It runs after info
            // is set and before refresh is called, so it sees the new message but the state that
            // refresh is given has not yet been reloaded.
            if (publish) onCatalogPublished()
            // The arguments are positional, so their order must match refresh's parameter list.
            // businessProfileType sits here between customerInstructions and profileCity, not
            // where it appears in this function's own parameters. Reordering either list without
            // the other would silently bind state holders of the same type to the wrong
            // parameters.
            scope.refresh(
                profileLoading,
                catalogLoading,
                commerce,
                isSeller,
                profileEmptyHint,
                profileErrorHint,
                profileLoadBusyHint,
                profileBusyHint,
                profileRetryHint,
                profileDismissHint,
                profileMetaEnforceHonesty,
                profileSyncSuccessHonesty,
                verifiedBadgeHonesty,
                catalogEntryHonesty,
                shopName,
                profileAbout,
                customerInstructions,
                businessProfileType,
                profileCity,
                profileTown,
                profileArea,
                profileAddress,
                profileCountry,
                profileCategoryId,
                website,
                kycNote,
                kycStatus,
                kycDocUploaded,
                kycDocHonesty,
                kycHonesty,
                workAreasHonesty,
                servesCitiesEmptyHint,
                serviceRadiusKmText,
                serviceRadiusKmMax,
                serviceRadiusHonesty,
                travelFeeNote,
                approvalStatus,
                canAddListings,
                catalogueUrl,
                shopSlug,
                businessUuid,
                profileCompleteness,
                completenessHint,
                hoursSummary,
                profileFieldsHint,
                hoursHonesty,
                websiteHonesty,
                addressEmptyHint,
                websiteEmptyHint,
                hoursEmptyHint,
                selectedServiceSlugs,
                selectedWorkCities,
                hoursOpen,
                hoursClose,
                hoursText,
                catalogs,
                catalogEmptyHint,
                catalogBusyHint,
                catalogErrorHint,
                catalogMetaHonesty,
                catalogRetryHint,
                catalogLoadBusyHint,
                catalogFilterEmptyHint,
                catalogEmptyActionHint,
                catalogCreateRetryHint,
                catalogDraftFilterHonesty,
                catalogPublishedFilterHonesty,
                catalogUpdateRetryHint,
                catalogDeleteRetryHint,
                catalogDismissHint,
                catalogSyncSuccessHonesty,
                catalogMetaEnforceHonesty,
                joinTree,
                serviceTaxonomy,
                sellerPlanLoadFailed,
                sellerPlanName,
                sellerPlanSlug,
                sellerActiveListings,
                sellerMaxListings,
                sellerPlanHint,
                error,
            )
        }.onFailure {
            // listOfNotNull drops a null message from ApiError. The retry part is never null,
            // because the elvis falls back to catalogRetryHint whenever catalogUpdateRetryHint is
            // null. For example, the message "Not found" with the hint "Try again" gives "Not
            // found · Try again", and a null message gives just "Try again". On this path info,
            // the callback and refresh are all left untouched.
            error.value =
                listOfNotNull(
                    ApiError.message(it),
                    catalogUpdateRetryHint.value ?: catalogRetryHint.value,
                ).joinToString(" · ")
        }
}
