/*
 * Builds the callback for choosing the sellers tab. Invoking it switches the market view and
 * reloads sellers with the same filters and state holders that the refresh callback uses.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.BusinessDto
import com.qualeno.messenger.data.api.CategoryDto
import com.qualeno.messenger.data.api.CategoryTreeDto
import kotlinx.coroutines.CoroutineScope

/**
 * The view changes to "sellers" before the load starts. Unlike MarketRefreshAction, this callback
 * neither raises isRefreshing nor refreshes the cart. isRefreshing is only passed through to
 * loadSellers.
 */
internal fun MarketSellersTabAction(
    marketView: MutableState<String>,
    coroutineScope: CoroutineScope,
    sellersLoading: MutableState<Boolean>,
    subCategory: MutableState<CategoryDto?>,
    parentCategory: MutableState<CategoryTreeDto?>,
    marketScope: MutableState<String>,
    city: MutableState<String>,
    commerce: CommerceRepository,
    marketAudience: String,
    sellerMode: MutableState<String>,
    countryCode: MutableState<String>,
    query: MutableState<String>,
    error: MutableState<String>,
    sellersEmptyHint: MutableState<String>,
    sellers: MutableState<List<BusinessDto>>,
    isRefreshing: MutableState<Boolean>,
): () -> Unit = {
    marketView.value = "sellers"
    loadSellers(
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
