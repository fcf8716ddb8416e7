/*
 * Builds the refresh callback for the market screen. The returned lambda does nothing until it is
 * invoked; then it marks a refresh as running, reloads the seller list and updates the cart badge
 * state. Every input except the repository and the audience is a state holder, so each call works
 * from the values current at that moment.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.BusinessDto
import com.qualeno.messenger.data.api.CartLineDto
import com.qualeno.messenger.data.api.CategoryDto
import com.qualeno.messenger.data.api.CategoryTreeDto
import kotlinx.coroutines.CoroutineScope

/**
 * isRefreshing is set to true before loadSellers starts and is also passed to it as the last
 * argument, so the seller load always receives the flag already raised. The cart refresh gets only
 * the commerce repository and the five cart holders, so it does not depend on the seller filters.
 */
internal fun MarketRefreshAction(
    isRefreshing: MutableState<Boolean>,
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
    cartCount: MutableState<Int>,
    cartLines: MutableState<List<CartLineDto>>,
    cartSubtotal: MutableState<Double>,
    cartCurrency: MutableState<String>,
    cartHint: MutableState<String>,
): () -> Unit = {
    isRefreshing.value = true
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
    refreshCartBadge(coroutineScope, commerce, cartCount, cartLines, cartSubtotal, cartCurrency, cartHint)
}
