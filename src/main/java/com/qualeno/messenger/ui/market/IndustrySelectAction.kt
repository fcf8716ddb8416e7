/*
 * Commits a seller-mode choice for the pending industry. It makes that industry the parent
 * category, clears any subcategory, records the mode and an "industry" market scope, closes the
 * seller-mode sheet, saves the market path, and then starts loading sellers. Every input is a
 * shared MutableState or a service passed in by the caller, and these writes are what the screen
 * recomposes from. It follows IndustryPickAction, which sets pendingIndustry and opens the sheet
 * that this action closes.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.TokenStore
import com.qualeno.messenger.data.api.BusinessDto
import com.qualeno.messenger.data.api.CategoryDto
import com.qualeno.messenger.data.api.CategoryTreeDto
import kotlinx.coroutines.CoroutineScope

private class IndustrySelectAction(
    private val mode: String,
    private val tokenStore: TokenStore,
    private val pendingIndustry: MutableState<CategoryTreeDto?>,
    private val parentCategory: MutableState<CategoryTreeDto?>,
    private val subCategory: MutableState<CategoryDto?>,
    private val sellerMode: MutableState<String>,
    private val marketScope: MutableState<String>,
    private val showSellerModeSheet: MutableState<Boolean>,
    private val marketView: MutableState<String>,
    private val coroutineScope: CoroutineScope,
    private val sellersLoading: MutableState<Boolean>,
    private val city: MutableState<String>,
    private val commerce: CommerceRepository,
    private val marketAudience: String,
    private val countryCode: MutableState<String>,
    private val query: MutableState<String>,
    private val error: MutableState<String?>,
    private val sellersEmptyHint: MutableState<String?>,
    private val sellers: MutableState<List<BusinessDto>?>,
    private val isRefreshing: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // This may be null if no industry was picked; the parent category then becomes null and
        // the saved path gets a null slug and id.
        val ind = getPendingIndustry(pendingIndustry)
        setParentCategory(parentCategory, ind)
        // The subcategory is cleared before the load, so showSellersForCategory does not combine
        // an earlier subcategory with the new industry.
        setSubCategory(subCategory, null)
        setSellerMode(sellerMode, mode)
        setMarketScope(marketScope, "industry")
        setShowSellerModeSheet(showSellerModeSheet, false)
        // The path is saved with the chosen mode before the seller load starts.
        tokenStore.saveLastMarketPath(ind?.slug, ind?.id, mode)
        // This runs only after all the state writes, so it sees the new parent category, scope and
        // mode. The arguments follow its parameter order, which includes the sellers, error,
        // empty-hint and refreshing holders it fills.
        showSellersForCategory(
            marketView,
            coroutineScope,
            sellersLoading,
            subCategory,
            parentCategory,
            marketScope,
            city,
            commerce,
            marketAudience,
            sellerMode,
            countryCode,
            query,
            error,
            sellersEmptyHint,
            sellers,
            isRefreshing,
        )
    }
}

private fun getPendingIndustry(pendingIndustry: MutableState<CategoryTreeDto?>): CategoryTreeDto? = pendingIndustry.value

private fun setParentCategory(parentCategory: MutableState<CategoryTreeDto?>, value: CategoryTreeDto?) { parentCategory.value = value }

private fun setSubCategory(subCategory: MutableState<CategoryDto?>, value: CategoryDto?) { subCategory.value = value }

private fun setSellerMode(sellerMode: MutableState<String>, value: String) { sellerMode.value = value }

private fun setMarketScope(marketScope: MutableState<String>, value: String) { marketScope.value = value }

private fun setShowSellerModeSheet(showSellerModeSheet: MutableState<Boolean>, value: Boolean) { showSellerModeSheet.value = value }
