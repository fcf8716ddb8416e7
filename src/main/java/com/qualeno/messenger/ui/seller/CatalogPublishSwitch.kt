/*
 * Handles a seller's publish toggle for one catalog, where the Boolean it receives becomes the
 * catalog's active flag on the server. Invoking it starts a coroutine in the given scope. The
 * coroutine marks the catalog list as loading, clears the filter hints and error, and sends the
 * update through the commerce repository. It then replaces the shared catalogs state with a
 * freshly fetched list. Success calls the optional publish callback, failure writes a readable
 * message to the error state, and the loading flag is cleared either way, so every result reaches
 * the screen through the MutableState holders given to the constructor.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.CatalogDto
import com.qualeno.messenger.data.api.CategoryTreeDto
import com.qualeno.messenger.data.api.ServiceTaxonomyDto
import kotlinx.coroutines.launch

/**
 * Holds the screen's state holders by reference, so a write here is seen wherever the same
 * MutableState objects are read.
 */
internal class CatalogPublishSwitch(
    private val item: CatalogDto,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val commerce: CommerceRepository,
    private val onCatalogPublished: (() -> Unit)?,
    private val businessProfileType: MutableState<String>,
    private val info: MutableState<String?>,
    private val profileLoading: MutableState<Boolean>,
    private val catalogLoading: MutableState<Boolean>,
    private val isSeller: MutableState<Boolean?>,
    private val profileEmptyHint: MutableState<String?>,
    private val profileErrorHint: MutableState<String?>,
    private val profileLoadBusyHint: MutableState<String?>,
    private val profileBusyHint: MutableState<String?>,
    private val profileRetryHint: MutableState<String?>,
    private val profileDismissHint: MutableState<String?>,
    private val profileMetaEnforceHonesty: MutableState<String?>,
    private val profileSyncSuccessHonesty: MutableState<String?>,
    private val verifiedBadgeHonesty: MutableState<String?>,
    private val catalogEntryHonesty: MutableState<String?>,
    private val shopName: MutableState<String>,
    private val profileAbout: MutableState<String>,
    private val customerInstructions: MutableState<String>,
    private val profileCity: MutableState<String>,
    private val profileTown: MutableState<String>,
    private val profileArea: MutableState<String>,
    private val profileAddress: MutableState<String>,
    private val profileCountry: MutableState<String>,
    private val profileCategoryId: MutableState<Long?>,
    private val website: MutableState<String>,
    private val kycNote: MutableState<String>,
    private val kycStatus: MutableState<String>,
    private val kycDocUploaded: MutableState<Boolean?>,
    private val kycDocHonesty: MutableState<String?>,
    private val kycHonesty: MutableState<String?>,
    private val workAreasHonesty: MutableState<String?>,
    private val servesCitiesEmptyHint: MutableState<String?>,
    private val serviceRadiusKmText: MutableState<String>,
    private val serviceRadiusKmMax: MutableState<Double?>,
    private val serviceRadiusHonesty: MutableState<String?>,
    private val travelFeeNote: MutableState<String>,
    private val approvalStatus: MutableState<String>,
    private val canAddListings: MutableState<Boolean?>,
    private val catalogueUrl: MutableState<String?>,
    private val shopSlug: MutableState<String?>,
    private val businessUuid: MutableState<String?>,
    private val profileCompleteness: MutableState<Double?>,
    private val completenessHint: MutableState<String?>,
    private val hoursSummary: MutableState<String?>,
    private val profileFieldsHint: MutableState<String?>,
    private val hoursHonesty: MutableState<String?>,
    private val websiteHonesty: MutableState<String?>,
    private val addressEmptyHint: MutableState<String?>,
    private val websiteEmptyHint: MutableState<String?>,
    private val hoursEmptyHint: MutableState<String?>,
    private val selectedServiceSlugs: MutableState<Set<String>>,
    private val selectedWorkCities: MutableState<Set<String>>,
    private val hoursOpen: MutableState<String>,
    private val hoursClose: MutableState<String>,
    private val hoursText: MutableState<String>,
    private val catalogs: MutableState<List<CatalogDto>>,
    private val catalogEmptyHint: MutableState<String?>,
    private val catalogBusyHint: MutableState<String?>,
    private val catalogErrorHint: MutableState<String?>,
    private val catalogMetaHonesty: MutableState<String?>,
    private val catalogRetryHint: MutableState<String?>,
    private val catalogLoadBusyHint: MutableState<String?>,
    private val catalogFilterEmptyHint: MutableState<String?>,
    private val catalogEmptyActionHint: MutableState<String?>,
    private val catalogCreateRetryHint: MutableState<String?>,
    private val catalogDraftFilterHonesty: MutableState<String?>,
    private val catalogPublishedFilterHonesty: MutableState<String?>,
    private val catalogUpdateRetryHint: MutableState<String?>,
    private val catalogDeleteRetryHint: MutableState<String?>,
    private val catalogDismissHint: MutableState<String?>,
    private val catalogSyncSuccessHonesty: MutableState<String?>,
    private val catalogMetaEnforceHonesty: MutableState<String?>,
    private val joinTree: MutableState<List<CategoryTreeDto>>,
    private val serviceTaxonomy: MutableState<List<ServiceTaxonomyDto>>,
    private val sellerPlanLoadFailed: MutableState<Boolean?>,
    private val sellerPlanName: MutableState<String?>,
    private val sellerPlanSlug: MutableState<String?>,
    private val sellerActiveListings: MutableState<Int>,
    private val sellerMaxListings: MutableState<Int?>,
    private val sellerPlanHint: MutableState<String?>,
    private val error: MutableState<String?>,
) : (Boolean) -> Unit {
    // The argument is the switch's new position: true asks the server to make the catalog active,
    // false to make it inactive.
    override fun invoke(it: Boolean) {
            // A catalog without a uuid can't be addressed on the server, so the toggle does
            // nothing here: no loading flag, no message.
            val uuid = item.uuid ?: return
            scope.launch {
                catalogLoading.value = true
                // These are reset before the request so that hints left from an earlier attempt
                // aren't shown beside the new outcome.
                catalogErrorHint.value = null
                catalogDraftFilterHonesty.value = null
                catalogPublishedFilterHonesty.value = null
                error.value = null
                // Inside this block, it still means the invoke argument, because runCatching
                // without a receiver gives its lambda no parameter.
                runCatching {
                    // The update must finish before the refetch so the list reflects the new
                    // state; if it throws, myCatalogs is skipped and the old list stays.
                    commerce.updateCatalog(uuid, isActive = it)
                    // The whole list is replaced rather than one item patched; if this fetch fails
                    // after the update succeeded, the error is shown although the server already
                    // holds the new state.
                    catalogs.value = commerce.myCatalogs()
                }.onSuccess {
                    // Runs after every successful toggle, whether it switched the catalog on or
                    // off.
                    onCatalogPublished?.invoke()
                }.onFailure {
                    // Here it is the caught Throwable, turned into display text by
                    // ApiError.message.
                    error.value = ApiError.message(it)
                }
                // Placed after the chain so loading ends on both the success and failure paths.
                catalogLoading.value = false
            }
        }
}
