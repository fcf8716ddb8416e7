/*
 * Builds a single callback that reloads the market listing and the cart summary together. On
 * invoke it first raises isRefreshing, then runs the shared listing refresh with the same filter
 * and result state that MarketRefreshAction forwards. After that it calls refreshCartBadge with
 * the cart count, lines, subtotal, currency and hint holders. Both calls share one coroutineScope
 * and one commerce repository.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.CartLineDto
import com.qualeno.messenger.data.api.CatalogDto
import com.qualeno.messenger.data.api.CategoryDto
import com.qualeno.messenger.data.api.CategoryTreeDto
import kotlinx.coroutines.CoroutineScope

/**
 * Takes the same listing arguments as MarketRefreshAction plus five cart state holders.
 * isRefreshing comes first here, but every argument is passed by name, so the order of parameters
 * does not matter.
 */
private class MarketRefreshAndCartAction(
    private val isRefreshing: MutableState<Boolean>,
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
    private val cartCount: MutableState<Int>,
    private val cartLines: MutableState<List<CartLineDto>>,
    private val cartSubtotal: MutableState<Double?>,
    private val cartCurrency: MutableState<String>,
    private val cartHint: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Setting the flag before either call makes the refresh indicator appear at once. The same
        // holder is then handed to refresh below.
        isRefreshing.value = true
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
        // Runs after refresh returns. The cart state holders are passed only to this call and
        // never to refresh.
        refreshCartBadge(
            coroutineScope = coroutineScope,
            commerce = commerce,
            cartCount = cartCount,
            cartLines = cartLines,
            cartSubtotal = cartSubtotal,
            cartCurrency = cartCurrency,
            cartHint = cartHint,
        )
    }
}
