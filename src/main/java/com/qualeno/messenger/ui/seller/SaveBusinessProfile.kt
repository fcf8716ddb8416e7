/*
 * Saves the seller's edited business profile to the server and, once that succeeds, reloads the
 * seller screen state. The function reads the Compose state holders for name, description,
 * location, website, hours, category, service slugs and KYC note, turns blank text into null,
 * builds one hours string, and sends everything in a single updateBusiness call on the commerce
 * repository. On success it posts an info message, clears error and passes the whole set of state
 * holders, the coroutine scope and the repository to refresh, so most parameters are taken in only
 * to be forwarded there. On failure only error changes. It is a suspend function, so callers need
 * a coroutine to run it.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.CatalogDto
import com.qualeno.messenger.data.api.CategoryTreeDto
import com.qualeno.messenger.data.api.ServiceTaxonomyDto
import com.qualeno.messenger.data.api.WorkAreaDto
import kotlinx.coroutines.CoroutineScope

/** Persists business profile/hours/areas and refreshes local state after success. */
internal suspend fun saveBusinessProfile(
    commerce: CommerceRepository,
    shopName: MutableState<String>,
    profileAbout: MutableState<String>,
    profileCity: MutableState<String>,
    profileTown: MutableState<String>,
    profileArea: MutableState<String>,
    profileCountry: MutableState<String>,
    profileAddress: MutableState<String>,
    website: MutableState<String>,
    hoursText: MutableState<String>,
    hoursOpen: MutableState<String>,
    hoursClose: MutableState<String>,
    profileCategoryId: MutableState<Long?>,
    selectedServiceSlugs: MutableState<Set<String>>,
    kycNote: MutableState<String>,
    info: MutableState<String?>,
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
    customerInstructions: MutableState<String>,
    businessProfileType: MutableState<String>,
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
    selectedWorkCities: MutableState<Set<String>>,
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
    sellerPlanName: MutableState<String>,
    sellerPlanSlug: MutableState<String>,
    sellerActiveListings: MutableState<Int>,
    sellerMaxListings: MutableState<Int>,
    sellerPlanHint: MutableState<String>,
) {
    // Both hours parsing and the network update run inside runCatching, so an exception from
    // either skips the success branch entirely. In that case no info text is set, refresh is not
    // called, and the fields keep the values as typed, while error receives the text
    // ApiError.message builds from the throwable.
    runCatching {
        // ifBlank turns empty and whitespace-only input into null, so "   " is sent as no address
        // rather than as spaces. The same rule is applied inline to city, state, area, country,
        // website and the KYC note below, while the business name and description are sent as they
        // stand, even when blank.
        val addressLine = profileAddress.value.ifBlank { null }
        // Free-form hours text wins when present. When hoursText is blank, the input becomes the
        // open and close values joined by a dash, so "09:00" and "18:00" give "09:00-18:00". If
        // all three are blank, the input is just "-", which has no hh:mm match and so goes through
        // the fallback branch unchanged.
        val hoursInput = hoursText.value.ifBlank { hoursOpen.value + "-" + hoursClose.value }
        // Free text without any hh:mm time falls back to the open-close range
        val hours = parseBusinessHours(
            if (Regex("\\d{1,2}:\\d{2}").containsMatchIn(hoursInput)) hoursInput
            else hoursOpen.value + "-" + hoursClose.value,
            hoursOpen.value,
            hoursClose.value,
        )
        // One request carries the whole profile. profileTown is sent as state both at top level
        // and inside the work area. The single WorkAreaDto repeats the same city, state, area and
        // country values as the top-level fields, so the list always holds exactly one entry.
        // selectedServiceSlugs is copied to a list in the set's iteration order, and an empty
        // selection sends an empty list.
        commerce.updateBusiness(
            businessName = shopName.value,
            description = profileAbout.value,
            categoryId = profileCategoryId.value,
            city = profileCity.value.ifBlank { null },
            state = profileTown.value.ifBlank { null },
            addressLine = addressLine,
            area = profileArea.value.ifBlank { null },
            country = profileCountry.value.ifBlank { null },
            website = website.value.ifBlank { null },
            businessHours = hours,
            workAreas = listOf(
                WorkAreaDto(
                    city = profileCity.value.ifBlank { null },
                    state = profileTown.value.ifBlank { null },
                    areaText = profileArea.value.ifBlank { null },
                    country = profileCountry.value.ifBlank { null },
                ),
            ),
            serviceSlugs = selectedServiceSlugs.value.toList(),
            kycNote = kycNote.value.ifBlank { null },
        )
    }.onSuccess {
        // The success message is set only after updateBusiness has returned without throwing.
        info.value = "Profile saved"
        // Clearing error here removes any message that a previous failed save may have left.
        error.value = null
        // refresh receives the same scope, repository and state holders this function was given,
        // plus error, which are the same objects the request above was built from. hoursText is
        // passed under the name businessHoursText. Because refresh is called only from this
        // success branch, a failed save never triggers a reload.
        refresh(
            scope = scope,
            profileLoading = profileLoading,
            catalogLoading = catalogLoading,
            commerce = commerce,
            isSeller = isSeller,
            profileEmptyHint = profileEmptyHint,
            profileErrorHint = profileErrorHint,
            profileLoadBusyHint = profileLoadBusyHint,
            profileBusyHint = profileBusyHint,
            profileRetryHint = profileRetryHint,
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
            businessHoursText = hoursText,
            catalogs = catalogs,
            catalogEmptyHint = catalogEmptyHint,
            catalogBusyHint = catalogBusyHint,
            catalogErrorHint = catalogErrorHint,
            catalogMetaHonesty = catalogMetaHonesty,
            catalogRetryHint = catalogRetryHint,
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
            error = error,
        )
    }.onFailure { throwable ->
        error.value = ApiError.message(throwable)
    }
}
