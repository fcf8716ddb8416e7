/*
 * Saves the seller's business profile. It reads each editable field from Compose state holders and
 * normalises them into the arguments of repository.updateBusiness. Then it either applies the
 * server's response and hands every holder to refresh, or writes a combined error message. Most of
 * the many MutableState parameters are not read here at all; they are only passed through to
 * refresh. The read-and-save block runs inside runCatching, so a throwable from field reading,
 * hours parsing or the repository call ends up in the failure branch. profileSaving is cleared
 * after whichever branch ran.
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
 * Suspends for the work inside the runCatching block. A failure there becomes error text and is
 * not thrown, but code in the success branch, including refresh, runs outside runCatching.
 */
internal suspend fun saveBusinessProfile(
    repository: CommerceRepository,
    shopName: MutableState<String>,
    profileAbout: MutableState<String>,
    selectedWorkCities: MutableState<Set<String>>,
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
    serviceRadiusKmText: MutableState<String>,
    selectedServiceSlugs: MutableState<Set<String>>,
    kycNote: MutableState<String>,
    confirmSaveProfile: MutableState<Boolean>,
    profileSyncSuccessHonesty: MutableState<String>,
    info: MutableState<String?>,
    error: MutableState<String?>,
    shopErrorScope: MutableState<String?>,
    profileCompleteness: MutableState<Double?>,
    completenessHint: MutableState<String?>,
    hoursSummary: MutableState<String?>,
    profileFieldsHint: MutableState<String?>,
    profileRetryHint: MutableState<String?>,
    profileDismissHint: MutableState<String?>,
    profileMetaEnforceHonesty: MutableState<String?>,
    verifiedBadgeHonesty: MutableState<String?>,
    scope: CoroutineScope,
    profileLoading: MutableState<Boolean>,
    catalogLoading: MutableState<Boolean>,
    isSeller: MutableState<Boolean>,
    profileEmptyHint: MutableState<String?>,
    profileErrorHint: MutableState<String?>,
    profileLoadBusyHint: MutableState<String?>,
    profileBusyHint: MutableState<String?>,
    catalogEntryHonesty: MutableState<String?>,
    customerInstructions: MutableState<String>,
    businessProfileType: MutableState<String>,
    kycStatus: MutableState<String?>,
    kycDocUploaded: MutableState<Boolean?>,
    kycDocHonesty: MutableState<String?>,
    kycHonesty: MutableState<String?>,
    workAreasHonesty: MutableState<String?>,
    servesCitiesEmptyHint: MutableState<String?>,
    serviceRadiusKmMax: MutableState<Double?>,
    serviceRadiusHonesty: MutableState<String?>,
    travelFeeNote: MutableState<String?>,
    approvalStatus: MutableState<String?>,
    canAddListings: MutableState<Boolean?>,
    catalogueUrl: MutableState<String?>,
    shopSlug: MutableState<String?>,
    businessUuid: MutableState<String?>,
    hoursHonesty: MutableState<String?>,
    websiteHonesty: MutableState<String?>,
    addressEmptyHint: MutableState<String?>,
    websiteEmptyHint: MutableState<String?>,
    hoursEmptyHint: MutableState<String?>,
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
    sellerActiveListings: MutableState<Int?>,
    sellerMaxListings: MutableState<Int?>,
    sellerPlanHint: MutableState<String?>,
    profileSaving: MutableState<Boolean>,
) {
    // Wrapping field parsing together with the network call means a parse failure is reported
    // through the same error path as a server failure.
    runCatching {
        val name = readShopName(shopName)
        val about = readProfileAbout(profileAbout)
        // The first selected work city, in the set's iteration order, wins; the typed city is used
        // only when no work city is selected and it is non-blank, otherwise servesCity is null.
        val city = readSelectedWorkCities(selectedWorkCities).firstOrNull()
            ?: readProfileCity(profileCity).takeIf { it.isNotBlank() }
        // Blank optional fields are sent as null rather than as empty strings.
        val town = readProfileTown(profileTown).takeIf { it.isNotBlank() }
        val area = readProfileArea(profileArea).takeIf { it.isNotBlank() }
        val country = readProfileCountry(profileCountry).takeIf { it.isNotBlank() }
        val address = readProfileAddress(profileAddress).takeIf { it.isNotBlank() }
        val web = readWebsite(website).takeIf { it.isNotBlank() }
        // Free-text hours are preferred; when blank, the pickers form "open-close", e.g.
        // "09:00-18:00". The regex check below also throws away text such as "weekdays" that has
        // no HH:MM, while "9:00-17:30" passes.
        val hoursStr = readHoursText(hoursText).takeIf { it.isNotBlank() }
            ?: "${readHoursOpen(hoursOpen)}-${readHoursClose(hoursClose)}"
        // Free-text hours without any HH:MM time fall back to the open/close pickers
        val hours = parseBusinessHours(
            hoursStr.takeIf { it.contains(Regex("\\d{1,2}:\\d{2}")) }
                ?: "${readHoursOpen(hoursOpen)}-${readHoursClose(hoursClose)}",
            readHoursOpen(hoursOpen),
            readHoursClose(hoursClose),
        )
        // The category id is passed through unchanged and may be null.
        val categoryId = readProfileCategoryId(profileCategoryId)
        // Selected work cities win; otherwise the trimmed typed city becomes a one-element set,
        // and a blank city gives an empty set, so workAreas can be built from no cities.
        val cityNames = readSelectedWorkCities(selectedWorkCities).ifEmpty {
            readProfileCity(profileCity).trim().takeIf { it.isNotEmpty() }?.let { setOf(it) }.orEmpty()
        }
        // Work areas default to country code "AE" when no country is entered
        val workAreas = workAreasFromCities(cityNames, readProfileCountry(profileCountry).ifBlank { "AE" })
        // Blank or non-numeric text becomes 0.0: " 10 " gives 10.0, but "12 km" gives 0.0, since
        // the text is only trimmed.
        val radiusKm = readServiceRadiusKmText(serviceRadiusKmText).trim().toDoubleOrNull() ?: 0.0
        // The list order follows the set's iteration order.
        val serviceSlugs = readSelectedServiceSlugs(selectedServiceSlugs).toList()
        // A blank KYC note is sent as null.
        val kycNoteRaw = readKycNote(kycNote).takeIf { it.isNotBlank() }
        // All arguments are computed before this single call; its result, which may be null given
        // the safe calls below, is what onSuccess receives.
        repository.updateBusiness(
            name = name,
            about = about,
            categoryId = categoryId,
            servesCity = city,
            town = town,
            area = area,
            country = country,
            address = address,
            website = web,
            hours = hours,
            workAreas = workAreas,
            serviceRadiusKm = radiusKm,
            serviceSlugs = serviceSlugs,
            kycNote = kycNoteRaw,
        )
    }.onSuccess { updated ->
        setConfirmSaveProfile(confirmSaveProfile, false)
        // Builds the info banner. For example, completenessHint "80% complete" and
        // syncSuccessHonesty "Synced" give "Profile saved · 80% complete · Synced". Without a
        // server sync message it falls back to the stored one, and listOfNotNull drops any null
        // part.
        setInfo(info, listOfNotNull(
            updated?.completenessHint?.let { "Profile saved · $it" } ?: "Profile saved",
            updated?.syncSuccessHonesty ?: readProfileSyncSuccessHonesty(profileSyncSuccessHonesty),
        ).joinToString(" · "))
        // Clearing error and its scope removes a banner left by an earlier failed save.
        setError(error, null)
        setShopErrorScope(shopErrorScope, null)
        // These four holders are always overwritten, so a response that lacks a value, or a null
        // response, clears what was shown before.
        setProfileCompleteness(profileCompleteness, updated?.profileCompleteness)
        setCompletenessHint(completenessHint, updated?.completenessHint)
        setHoursSummary(hoursSummary, updated?.hoursSummary)
        setProfileFieldsHint(profileFieldsHint, updated?.profileFieldsHint)
        // Unlike the four fields above, these hints are written only when the response has them,
        // so earlier text survives when the server omits them.
        updated?.retryHint?.let { setProfileRetryHint(profileRetryHint, it) }
        updated?.dismissHint?.let { setProfileDismissHint(profileDismissHint, it) }
        updated?.metaEnforceHonesty?.let { setProfileMetaEnforceHonesty(profileMetaEnforceHonesty, it) }
        updated?.syncSuccessHonesty?.let { setProfileSyncSuccessHonesty(profileSyncSuccessHonesty, it) }
        updated?.verifiedBadgeHonesty?.let { setVerifiedBadgeHonesty(verifiedBadgeHonesty, it) }
        // Reached only after a successful save, with the form holders and every display holder. A
        // failed save never gets here, so the typed values stay untouched.
        refresh(
            scope,
            profileLoading,
            catalogLoading,
            repository,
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
    }.onFailure { th ->
        setError(error, listOfNotNull(
            ApiError.message(th),
            readProfileRetryHint(profileRetryHint)
                ?: readProfileErrorHint(profileErrorHint)
                ?: "Could not save business profile. Check connection and Retry or Dismiss — last loaded fields stay on screen.",
        ).joinToString(" · "))
        // The error joins ApiError's message for the throwable with the first non-null of the
        // stored retry hint, the error hint or the built-in text, e.g. "Timeout · Could not save
        // business profile…". If the message is null, only the hint remains. The "profile" scope
        // tags which section the error belongs to; the success path resets it to null.
        setShopErrorScope(shopErrorScope, "profile")
    }
    // Placed after both branches, so the saving flag is reset whether the save succeeded or
    // failed, as long as neither branch throws.
    setProfileSaving(profileSaving, false)
}
