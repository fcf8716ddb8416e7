/*
 * Renders the sellers filter chip, which is selected while the shared market view equals
 * "sellers", and sends each tap either back to the picks view or on to loadSellers. The category,
 * scope, city, mode, country and query states are passed in as inputs to the loader. The loading,
 * error, empty-hint, seller-list and refresh states are passed in as its outputs. The chip
 * therefore owns none of them and only forwards them.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.SelectableChipColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.BusinessDto
import com.qualeno.messenger.data.api.CategoryDto
import com.qualeno.messenger.data.api.CategoryTreeDto

import kotlinx.coroutines.CoroutineScope

/** Sellers chip. For the "market" audience a tap while the sellers view is
 * shown switches back to picks; otherwise it shows the sellers view and loads
 * the sellers. */
private class SellersChipItem(
    val chipColors: SelectableChipColors,
    val marketView: MutableState<String>,
    val marketAudience: String,
    val coroutineScope: CoroutineScope,
    val sellersLoading: MutableState<Boolean>,
    val subCategory: MutableState<CategoryDto?>,
    val parentCategory: MutableState<CategoryTreeDto?>,
    val marketScope: MutableState<String>,
    val city: MutableState<String?>,
    val commerce: CommerceRepository,
    val sellerMode: MutableState<String>,
    val countryCode: MutableState<String?>,
    val query: MutableState<String>,
    val error: MutableState<String?>,
    val sellersEmptyHint: MutableState<String?>,
    val sellers: MutableState<List<BusinessDto>>,
    val isRefreshing: MutableState<Boolean>,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        FilterChip(
            selected = marketView.getMarketView() == "sellers",
            onClick = {
                if (marketView.getMarketView() == "sellers" && marketAudience == "market") {
                    // Outside the "market" audience a second tap does not switch back, and it runs
                    // the load again instead.
                    marketView.setMarketView("picks")
                } else {
                    marketView.setMarketView("sellers")
                    // The view is switched first, so the chip's selection does not wait on
                    // loadSellers, which gets the shared states to report its progress and
                    // results.
                    loadSellers(coroutineScope, sellersLoading, subCategory, parentCategory, marketScope, city, commerce, marketAudience, sellerMode, countryCode, query, error, sellersEmptyHint, sellers, isRefreshing)
                }
            },
            label = ComposableSingletonsMarketScreens.INSTANCE.lambda18,
            leadingIcon = ComposableSingletonsMarketScreens.INSTANCE.lambda19,
            colors = chipColors,
        )
    }
}
