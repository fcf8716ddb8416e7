/*
 * Connects a Boolean Flow to paging. Each value the flow emits, true or false alike, makes emit
 * call loadMoreListings with the captured state holders, the market audience, the coroutine scope
 * and the repository. The holders are passed rather than their values. So loadMoreListings sees
 * the filters, query, page and flags as they stand at each emission, and it can write new items,
 * errors and hints back into the states the screen reads.
 */
package com.qualeno.messenger.ui.market

import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.CategoryDto
import com.qualeno.messenger.data.api.CategoryTreeDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * Unlike the other inputs, marketAudience is a plain String fixed at construction, so a changed
 * audience needs a new collector.
 */
internal class MarketScreenLoadMoreCollector(
    private val hasMore: androidx.compose.runtime.MutableState<Boolean>,
    private val loadingMore: androidx.compose.runtime.MutableState<Boolean>,
    private val loading: androidx.compose.runtime.MutableState<Boolean>,
    private val showWishlistOnly: androidx.compose.runtime.MutableState<Boolean>,
    private val page: androidx.compose.runtime.MutableState<Int>,
    private val coroutineScope: CoroutineScope,
    private val marketScope: androidx.compose.runtime.MutableState<String>,
    private val city: androidx.compose.runtime.MutableState<String>,
    private val filterSellerType: androidx.compose.runtime.MutableState<String>,
    private val marketAudience: String,
    private val sellerMode: androidx.compose.runtime.MutableState<String?>,
    private val commerce: CommerceRepository,
    private val query: androidx.compose.runtime.MutableState<String>,
    private val countryCode: androidx.compose.runtime.MutableState<String>,
    private val subCategory: androidx.compose.runtime.MutableState<CategoryDto?>,
    private val parentCategory: androidx.compose.runtime.MutableState<CategoryTreeDto?>,
    private val sort: androidx.compose.runtime.MutableState<String>,
    private val filterPriceMin: androidx.compose.runtime.MutableState<String>,
    private val filterPriceMax: androidx.compose.runtime.MutableState<String>,
    private val filterInStockOnly: androidx.compose.runtime.MutableState<Boolean>,
    private val error: androidx.compose.runtime.MutableState<String?>,
    private val listingsEmptyHint: androidx.compose.runtime.MutableState<String?>,
    private val items: androidx.compose.runtime.MutableState<List<com.qualeno.messenger.data.api.CatalogDto>>,
    private val isRefreshing: androidx.compose.runtime.MutableState<Boolean>
) : FlowCollector<Boolean> {
    // Arguments go by position in the order loadMoreListings declares. Many share the type
    // MutableState<String> or MutableState<Boolean>, so swapping two of them still compiles
    // without warning. The flow delivers its next value only after this emit returns.
    override suspend fun emit(value: Boolean) =
        loadMoreListings(hasMore, loadingMore, loading, showWishlistOnly, page, coroutineScope, marketScope, city, filterSellerType, marketAudience, sellerMode, commerce, query, countryCode, subCategory, parentCategory, sort, filterPriceMin, filterPriceMax, filterInStockOnly, error, listingsEmptyHint, items, isRefreshing)
}
