/*
 * Wraps a call to the shared refresh function as a no-argument callback, so the market's state can
 * be captured once and the refresh triggered later from any click or gesture handler. Each
 * constructor argument is forwarded unchanged, by name, to refresh. The mutable state holders are
 * passed themselves rather than their current values. As a result, refresh sees the filter values
 * current when it runs, not those at construction, and can write its results back into the same
 * holders the screen observes.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.CatalogDto
import com.qualeno.messenger.data.api.CategoryDto
import com.qualeno.messenger.data.api.CategoryTreeDto
import kotlinx.coroutines.CoroutineScope

/**
 * Unlike the filters held in MutableState, marketAudience is a plain String fixed at construction,
 * so changing it needs a new action instance.
 */
private class MarketRefreshAction(
    private val coroutineScope: CoroutineScope,
    private val page: MutableState<Int>,
    private val loading: MutableState<Boolean>,
    private val loadingMore: MutableState<Boolean>,
    private val marketScope: MutableState<String>,
    private val city: MutableState<String>,
    private val filterSellerType: MutableState<String>,
    private val marketAudience: String,
    private val sellerMode: MutableState<String>,
    private val commerce: CommerceRepository,
    private val query: MutableState<String>,
    private val countryCode: MutableState<String>,
    private val subCategory: MutableState<CategoryDto?>,
    private val parentCategory: MutableState<CategoryTreeDto?>,
    private val sort: MutableState<String>,
    private val filterPriceMin: MutableState<String>,
    private val filterPriceMax: MutableState<String>,
    private val filterInStockOnly: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val listingsEmptyHint: MutableState<String?>,
    private val items: MutableState<List<CatalogDto>>,
    private val hasMore: MutableState<Boolean>,
    private val isRefreshing: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Does not touch isRefreshing itself, unlike MarketRefreshAndCartAction. It only hands the
     * holder on to refresh.
     */
    override fun invoke() {
        refresh(
            coroutineScope = coroutineScope,
            page = page,
            loading = loading,
            loadingMore = loadingMore,
            marketScope = marketScope,
            city = city,
            filterSellerType = filterSellerType,
            marketAudience = marketAudience,
            sellerMode = sellerMode,
            commerce = commerce,
            query = query,
            countryCode = countryCode,
            subCategory = subCategory,
            parentCategory = parentCategory,
            sort = sort,
            filterPriceMin = filterPriceMin,
            filterPriceMax = filterPriceMax,
            filterInStockOnly = filterInStockOnly,
            error = error,
            listingsEmptyHint = listingsEmptyHint,
            items = items,
            hasMore = hasMore,
            isRefreshing = isRefreshing,
        )
    }
}
