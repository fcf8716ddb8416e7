/*
 * Fetches marketplace sellers. effectiveSellerMode resolves the seller mode from the audience,
 * scope and requested mode.
 */
package com.qualeno.messenger.ui.market

import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.MarketplaceSellersResponse

internal suspend fun loadMarketplaceSellers(
    commerce: CommerceRepository,
    categoryId: Long?,
    categorySlug: String?,
    detectedSellerCity: String?,
    marketAudience: String?,
    marketScope: String,
    sellerMode: String,
    currencyCountry: String,
    commercePeopleSearch: String,
): MarketplaceSellersResponse {
    val eff = effectiveSellerMode(marketAudience, marketScope, sellerMode)
    // Blank or whitespace-only text becomes null, so " " is sent as null. The remaining arguments
    // go to marketplaceSellers unchanged.
    val cc =
        currencyCountry.takeIf { it.isNotBlank() }
    val cf =
        commercePeopleSearch.takeIf { it.isNotBlank() }
    return commerce.marketplaceSellers(
        categoryId,
        categorySlug,
        eff,
        detectedSellerCity,
        cc,
        cf,
    )
}
