/*
 * Renders the catalog row for one lazy list index: invoke takes the element at that position in
 * items, treats it as a CatalogDto and hands it to CatalogManagerRow with two new handlers.
 * MyShopScreenCatalogRowEdit receives the dto, the coroutine scope, the commerce repository, the
 * publish callback and every MutableState passed in here. MyShopScreenCatalogRowAction receives
 * the dto, the social and chat repositories, the scope, the market hub callback and the info and
 * error states. The caller owns these MutableState objects, so every row built from one instance
 * reads and writes the same state.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.CatalogDto
import kotlinx.coroutines.CoroutineScope

// Item content of the shop's catalog list: one CatalogManagerRow per catalog.
class ItemContentLambda(
    private val items: List<Any?>,
    private val coroutineScope: CoroutineScope,
    private val commerce: CommerceRepository,
    private val onCatalogPublished: () -> Unit,
    private val businessProfileType: MutableState<String>,
    private val info: MutableState<String?>,
    private val profileLoading: MutableState<Boolean>,
    private val catalogLoading: MutableState<Boolean>,
    private val isSeller: MutableState<Boolean>,
    private val profileEmptyHint: MutableState<MyShopProfileHint?>,
    private val profileErrorHint: MutableState<MyShopProfileHint?>,
    private val profileLoadBusyHint: MutableState<MyShopProfileHint?>,
    private val profileBusyHint: MutableState<MyShopBusyHint?>,
    private val profileRetryHint: MutableState<MyShopProfileRetryHint?>,
    private val profileDismissHint: MutableState<MyShopProfileDismissHint?>,
    private val profileMetaEnforceHonesty: MutableState<MyShopProfileMetaEnforceHonesty?>,
    private val profileSyncSuccessHonesty: MutableState<MyShopProfileSyncSuccessHonesty?>,
    private val verifiedBadgeHonesty: MutableState<MyShopVerifiedBadgeHonesty?>,
    private val catalogEntryHonesty: MutableState<MyShopVerifiedCatalogEntryHonesty?>,
    private val shopName: MutableState<String>,
    private val profileAbout: MutableState<String>,
    private val customerInstructions: MutableState<String>,
    private val profileCity: MutableState<String>,
    private val profileTown: MutableState<String>,
    private val profileArea: MutableState<String>,
    private val profileAddress: MutableState<String>,
    private val profileCountry: MutableState<String>,
    private val profileCategoryId: MutableState<String>,
    private val website: MutableState<String>,
    private val kycNote: MutableState<String>,
    private val kycStatus: MutableState<String>,
    private val kycDocUploaded: MutableState<Boolean>,
    private val kycDocHonesty: MutableState<MyShopKycDocUploadHonesty?>,
    private val kycHonesty: MutableState<MyShopKycHonesty?>,
    private val workAreasHonesty: MutableState<MyShopServesCitiesHonesty?>,
    private val servesCitiesEmptyHint: MutableState<MyShopServesCitiesEmptyHint?>,
    private val serviceRadiusKmText: MutableState<String>,
    private val serviceRadiusKmMax: MutableState<String>,
    private val serviceRadiusHonesty: MutableState<MyShopServiceRadiusHonesty?>,
    private val travelFeeNote: MutableState<String>,
    private val approvalStatus: MutableState<String>,
    private val canAddListings: MutableState<Boolean>,
    private val catalogueUrl: MutableState<String?>,
    private val shopSlug: MutableState<String?>,
    private val businessUuid: MutableState<String?>,
    private val profileCompleteness: MutableState<Int>,
    private val completenessHint: MutableState<MyShopCompletenessHint?>,
    private val hoursSummary: MutableState<String?>,
    private val profileFieldsHint: MutableState<MyShopProfileFieldsHint?>,
    private val hoursHonesty: MutableState<MyShopHoursHonesty?>,
    private val websiteHonesty: MutableState<MyShopWebsiteHonesty?>,
    private val addressEmptyHint: MutableState<MyShopAddressEmptyHint?>,
    private val websiteEmptyHint: MutableState<MyShopWebsiteEmptyHint?>,
    private val hoursEmptyHint: MutableState<MyShopHoursEmptyHint?>,
    private val selectedServiceSlugs: MutableState<Set<String>>,
    private val selectedWorkCities: MutableState<Set<String>>,
    private val hoursOpen: MutableState<String>,
    private val hoursClose: MutableState<String>,
    private val hoursText: MutableState<String>,
    private val catalogs: MutableState<List<CatalogDto>>,
    private val catalogEmptyHint: MutableState<MyShopCatalogEmptyHint?>,
    private val catalogBusyHint: MutableState<MyShopBusyHint?>,
    private val catalogErrorHint: MutableState<MyShopProfileHint?>,
    private val catalogMetaHonesty: MutableState<MyShopCatalogMetaHonesty?>,
    private val catalogRetryHint: MutableState<MyShopCatalogRetryHint?>,
    private val catalogLoadBusyHint: MutableState<MyShopCatalogLoadBusyHint?>,
    private val catalogFilterEmptyHint: MutableState<MyShopCatalogFilterEmptyHint?>,
    private val catalogEmptyActionHint: MutableState<MyShopCatalogEmptyActionHint?>,
    private val catalogCreateRetryHint: MutableState<MyShopCatalogCreateRetryHint?>,
    private val catalogDraftFilterHonesty: MutableState<MyShopCatalogDraftFilterHonesty?>,
    private val catalogPublishedFilterHonesty: MutableState<MyShopCatalogPublishedFilterHonesty?>,
    private val catalogUpdateRetryHint: MutableState<MyShopCatalogUpdateRetryHint?>,
    private val catalogDeleteRetryHint: MutableState<MyShopCatalogDeleteRetryHint?>,
    private val catalogDismissHint: MutableState<MyShopCatalogDismissHint?>,
    private val catalogSyncSuccessHonesty: MutableState<MyShopCatalogSyncSuccessHonesty?>,
    private val catalogMetaEnforceHonesty: MutableState<MyShopCatalogMetaEnforceHonesty?>,
    private val joinTree: MutableState<List<ServiceCategoryNodeDto>>,
    private val serviceTaxonomy: MutableState<List<ServiceCategoryDto>>,
    private val sellerPlanLoadFailed: MutableState<Boolean>,
    private val sellerPlanName: MutableState<String?>,
    private val sellerPlanSlug: MutableState<String?>,
    private val sellerActiveListings: MutableState<Int?>,
    private val sellerMaxListings: MutableState<Int?>,
    private val sellerPlanHint: MutableState<MyShopSellerPlanHint?>,
    private val error: MutableState<String?>,
    private val social: SocialRepository,
    private val chat: ChatRepository,
    private val onOpenMarketHub: ((String, String) -> Unit)?,
) : @Composable ((LazyItemScope, Int) -> Unit) {
    // The override carries @Composable because the class extends a composable function type of the
    // shape (LazyItemScope, Int) -> Unit, the same shape Compose's lazy list items API takes for
    // item content. With the annotation, invoke runs inside the calling item's composition and can
    // call other composables. The Int is a position within the lazy list, so it only means
    // something as an index into the items list given to this instance.
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index must lie in 0 until items.size, because List.get throws for anything outside
        // that range; with two catalogs in items, index 1 yields the second and index 2 throws.
        // The unchecked cast also throws if the element is null or is not a CatalogDto, so items
        // may hold only CatalogDto instances even though it is declared as List<Any?>. Nothing is
        // cached, so the lookup and the cast repeat each time invoke runs.
        val dto = items[index] as CatalogDto
        // Both handlers are built directly in the composable body without remember, so each run of
        // invoke creates new instances around the current dto. The arguments go in by position, in
        // the order the fields are declared above. Many neighbouring states share a type, such as
        // MutableState<String> or MutableState<Boolean>, so swapping two still compiles but wires
        // the wrong state into the edit handler. The info and error states and coroutineScope go
        // to both handlers, so anything either handler writes to info or error lands in the same
        // holder, and coroutines either launches share one scope.
        CatalogManagerRow(
            dto = dto,
            edit = MyShopScreenCatalogRowEdit(
                dto, coroutineScope, commerce, onCatalogPublished,
                businessProfileType, info, profileLoading, catalogLoading, isSeller, profileEmptyHint, profileErrorHint,
                profileLoadBusyHint, profileBusyHint, profileRetryHint, profileDismissHint, profileMetaEnforceHonesty,
                profileSyncSuccessHonesty, verifiedBadgeHonesty, catalogEntryHonesty, shopName, profileAbout,
                customerInstructions, profileCity, profileTown, profileArea, profileAddress, profileCountry,
                profileCategoryId, website, kycNote, kycStatus, kycDocUploaded, kycDocHonesty, kycHonesty,
                workAreasHonesty, servesCitiesEmptyHint, serviceRadiusKmText, serviceRadiusKmMax, serviceRadiusHonesty,
                travelFeeNote, approvalStatus, canAddListings, catalogueUrl, shopSlug, businessUuid, profileCompleteness,
                completenessHint, hoursSummary, profileFieldsHint, hoursHonesty, websiteHonesty, addressEmptyHint,
                websiteEmptyHint, hoursEmptyHint, selectedServiceSlugs, selectedWorkCities, hoursOpen, hoursClose,
                hoursText, catalogs, catalogEmptyHint, catalogBusyHint, catalogErrorHint, catalogMetaHonesty,
                catalogRetryHint, catalogLoadBusyHint, catalogFilterEmptyHint, catalogEmptyActionHint, catalogCreateRetryHint,
                catalogDraftFilterHonesty, catalogPublishedFilterHonesty, catalogUpdateRetryHint, catalogDeleteRetryHint,
                catalogDismissHint, catalogSyncSuccessHonesty, catalogMetaEnforceHonesty, joinTree, serviceTaxonomy,
                sellerPlanLoadFailed, sellerPlanName, sellerPlanSlug, sellerActiveListings, sellerMaxListings,
                sellerPlanHint, error,
            ),
            action = MyShopScreenCatalogRowAction(
                dto, social, chat, coroutineScope, info, onOpenMarketHub, error,
            ),
        )
    }
}
