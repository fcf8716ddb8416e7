/*
 * Submits the seller's KYC note through the repository and writes the outcome into Compose state.
 * The caller owns every state holder and passes it in, so this function only writes to that state.
 * On success it sets a confirmation message, clears the error and its scope, then hands nearly all
 * of the same states to refresh. On failure it builds one combined error text and scopes it to
 * "profile".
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
 * Suspends in updateBusiness and refresh, so it must run inside a coroutine. scope is not used to
 * launch anything here; it is only forwarded to refresh. Most parameters exist only to be passed
 * on to refresh in the positional order that call uses, so adding a state means changing this
 * signature and the call below together.
 */
private suspend fun submitKycNote(
    commerce: CommerceRepository,
    kycNote: MutableState<String>,
    info: MutableState<String?>,
    error: MutableState<String?>,
    shopErrorScope: MutableState<String?>,
    scope: CoroutineScope,
    profileLoading: MutableState<Boolean>,
    catalogLoading: MutableState<Boolean>,
    isSeller: MutableState<Boolean>,
    profileEmptyHint: MutableState<String?>,
    profileErrorHint: MutableState<String?>,
    profileLoadBusyHint: MutableState<String?>,
    profileBusyHint: MutableState<String?>,
    profileRetryHint: MutableState<String?>,
    profileDismissHint: MutableState<String?>,
    profileMetaEnforceHonesty: MutableState<String?>,
    profileSyncSuccessHonesty: MutableState<String?>,
    verifiedBadgeHonesty: MutableState<String?>,
    catalogEntryHonesty: MutableState<String?>,
    shopName: MutableState<String>,
    profileAbout: MutableState<String>,
    customerInstructions: MutableState<String>,
    businessProfileType: MutableState<String>,
    profileCity: MutableState<String>,
    profileTown: MutableState<String>,
    profileArea: MutableState<String>,
    profileAddress: MutableState<String>,
    profileCountry: MutableState<String>,
    profileCategoryId: MutableState<Long>,
    website: MutableState<String>,
    kycStatus: MutableState<String>,
    kycDocUploaded: MutableState<Boolean>,
    kycDocHonesty: MutableState<String?>,
    kycHonesty: MutableState<String?>,
    workAreasHonesty: MutableState<String?>,
    servesCitiesEmptyHint: MutableState<String?>,
    serviceRadiusKmText: MutableState<String>,
    serviceRadiusKmMax: MutableState<Double>,
    serviceRadiusHonesty: MutableState<String?>,
    travelFeeNote: MutableState<String?>,
    approvalStatus: MutableState<String>,
    canAddListings: MutableState<Boolean>,
    catalogueUrl: MutableState<String?>,
    shopSlug: MutableState<String?>,
    businessUuid: MutableState<String?>,
    profileCompleteness: MutableState<Double>,
    completenessHint: MutableState<String?>,
    hoursSummary: MutableState<String?>,
    profileFieldsHint: MutableState<String?>,
    hoursHonesty: MutableState<String?>,
    websiteHonesty: MutableState<String?>,
    addressEmptyHint: MutableState<String?>,
    websiteEmptyHint: MutableState<String?>,
    hoursEmptyHint: MutableState<String?>,
    selectedServiceSlugs: MutableState<Set<String>>,
    selectedWorkCities: MutableState<Set<String>>,
    hoursOpen: MutableState<String>,
    hoursClose: MutableState<String>,
    hoursText: MutableState<String>,
    catalogs: MutableState<List<CatalogDto>>,
    catalogEmptyHint: MutableState<String?>,
    catalogBusyHint: MutableState<String?>,
    catalogErrorHint: MutableState<String?>,
    catalogMetaHonesty: MutableState<String?>,
    catalogRetryHint: MutableState<String?>,
    catalogLoadBusyHint: MutableState<String?>,
    catalogFilterEmptyHint: MutableState<String?>,
    catalogEmptyActionHint: MutableState<String?>,
    catalogCreateRetryHint: MutableState<String?>,
    catalogDraftFilterHonesty: MutableState<String?>,
    catalogPublishedFilterHonesty: MutableState<String?>,
    catalogUpdateRetryHint: MutableState<String?>,
    catalogDeleteRetryHint: MutableState<String?>,
    catalogDismissHint: MutableState<String?>,
    catalogSyncSuccessHonesty: MutableState<String?>,
    catalogMetaEnforceHonesty: MutableState<String?>,
    joinTree: MutableState<List<CategoryTreeDto>>,
    serviceTaxonomy: MutableState<List<ServiceTaxonomyDto>>,
    sellerPlanLoadFailed: MutableState<Boolean>,
    sellerPlanName: MutableState<String?>,
    sellerPlanSlug: MutableState<String?>,
    sellerActiveListings: MutableState<Int>,
    sellerMaxListings: MutableState<Int>,
    sellerPlanHint: MutableState<String?>,
) {
    // runCatching turns any exception from updateBusiness into a failed Result, so exactly one of
    // onSuccess or onFailure runs. An exception thrown by refresh inside onSuccess is not caught
    // by this runCatching.
    runCatching {
        // A blank or whitespace-only note is sent as null. For example, "   " becomes null, while
        // " ok " is sent unchanged with its spaces.
        commerce.updateBusiness(
            kycSubmitted = true,
            kycNote = kycNote.value.takeIf { it.isNotBlank() },
        )
    }.onSuccess {
        // info is not passed to refresh and the failure branch never writes it, so the message set
        // here is left unchanged by both.
        info.value =
            "KYC submitted for review"
        // Clearing both error and its scope removes any earlier failure from view once the submit
        // has succeeded.
        error.value = null
        shopErrorScope.value = null
        // Reached only after updateBusiness returned normally. kycNote and error are passed along
        // with the other states, so refresh receives write access to the note field and to the
        // error that was just cleared.
        refresh(
            scope, profileLoading, catalogLoading, commerce, isSeller,
            profileEmptyHint, profileErrorHint, profileLoadBusyHint, profileBusyHint,
            profileRetryHint,
            profileDismissHint,
            profileMetaEnforceHonesty,
            profileSyncSuccessHonesty,
            verifiedBadgeHonesty,
            catalogEntryHonesty, shopName, profileAbout, customerInstructions, businessProfileType,
            profileCity, profileTown, profileArea,
            profileAddress,
            profileCountry, profileCategoryId, website, kycNote, kycStatus, kycDocUploaded, kycDocHonesty,
            kycHonesty, workAreasHonesty,
            servesCitiesEmptyHint,
            serviceRadiusKmText,
            serviceRadiusKmMax,
            serviceRadiusHonesty,
            travelFeeNote,
            approvalStatus,
            canAddListings, catalogueUrl, shopSlug,
            businessUuid, profileCompleteness, completenessHint, hoursSummary, profileFieldsHint,
            hoursHonesty, websiteHonesty,
            addressEmptyHint,
            websiteEmptyHint,
            hoursEmptyHint,
            selectedServiceSlugs,
            selectedWorkCities,
            hoursOpen,
            hoursClose,
            hoursText, catalogs, catalogEmptyHint, catalogBusyHint, catalogErrorHint,
            catalogMetaHonesty,
            catalogRetryHint, catalogLoadBusyHint, catalogFilterEmptyHint, catalogEmptyActionHint,
            catalogCreateRetryHint, catalogDraftFilterHonesty, catalogPublishedFilterHonesty,
            catalogUpdateRetryHint, catalogDeleteRetryHint, catalogDismissHint,
            catalogSyncSuccessHonesty,
            catalogMetaEnforceHonesty,
            joinTree, serviceTaxonomy, sellerPlanLoadFailed, sellerPlanName, sellerPlanSlug,
            sellerActiveListings, sellerMaxListings, sellerPlanHint,
            error,
        )
    }.onFailure {
        // listOfNotNull drops the API message when it is null. The second part is never null
        // because of the elvis fallback, so the text is never empty. For example, an API message
        // "timeout" with no retry hint gives "timeout", the separator, then the default failure
        // text.
        error.value = listOfNotNull(
                ApiError.message(it),
                profileRetryHint.value
                    ?: "KYC submit failed \u2014 tap Retry or Dismiss. This is Acmeshop review only \u2014 not Meta verification.",
            ).joinToString(" \u00b7 ")
            // The success path resets this scope to null. Here it is set to "profile" alongside
            // the new error text, and info keeps whatever it held before.
            shopErrorScope.value = "profile"
    }
}
