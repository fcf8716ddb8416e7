/*
 * Loads one page of marketplace listings by reading the current filter and sort states and passing
 * them to commerce.marketplace. The states are only read here and never written.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.CategoryDto
import com.qualeno.messenger.data.api.CategoryTreeDto
import com.qualeno.messenger.data.api.MarketplaceResponse

internal suspend fun refreshMarketplace(
    commerce: CommerceRepository,
    detectedSellerCity: String?,
    marketType: String?,
    modeFilter: String?,
    reqPage: Int,
    commercePeopleSearch: String,
    currencyCountry: String,
    subCategory: MutableState<CategoryDto?>,
    parentCategory: MutableState<CategoryTreeDto?>,
    sortKey: MutableState<String>,
    filterPriceMin: MutableState<String>,
    filterPriceMax: MutableState<String>,
    filterInStockOnly: MutableState<Boolean>,
): MarketplaceResponse {
    // Blank search and currency text become null before the request.
    val cf =
        commercePeopleSearch.takeIf { it.isNotBlank() }
    val cc =
        currencyCountry.takeIf { it.isNotBlank() }
    // The subcategory id takes priority over the parent id, and both absent gives null. A fixed 24
    // follows reqPage. Price text that fails to parse, such as "" or "12,5", becomes null. The
    // in-stock flag is sent only as true or null, never false.
    return commerce.marketplace(
        cf,
        marketType,
        modeFilter,
        detectedSellerCity,
        cc,
        subCategory.value?.id ?: parentCategory.value?.id,
        sortKey.value,
        reqPage,
        24,
        filterPriceMin.value.toDoubleOrNull(),
        filterPriceMax.value.toDoubleOrNull(),
        filterInStockOnly.value.takeIf { it },
    )
}
