/*
 * Builds the market screen's row of filter chips by adding six items to a lazy list, in this
 * order: audience, industry, category, view, sort and filters. All state lives in MutableState
 * objects passed in by the caller, so the chips and the sheets or menus they open share data by
 * writing those values rather than through callbacks. The audience, industry, category and view
 * chips are drawn by other composables. The sort chip, its dropdown and the filters chip are drawn
 * here. The sort chip reads the same state its menu writes, so a menu choice relabels the chip on
 * the next recomposition.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Sort
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.SelectableChipColors
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.BusinessDto
import com.qualeno.messenger.data.api.CategoryDto
import com.qualeno.messenger.data.api.CategoryTreeDto
import kotlinx.coroutines.CoroutineScope

/**
 * The class holds the caller's state objects, not copies of their values. industryLabel and
 * categoryLabel are plain strings fixed at construction, so showing a new label needs a new
 * instance.
 */
internal class MarketFilterChipRow(
    private val marketAudience: String,
    private val chipColors: SelectableChipColors,
    private val marketScope: MutableState<String>,
    private val marketView: MutableState<String>,
    private val city: MutableState<String>,
    private val showLocationSheet: MutableState<Boolean>,
    private val showIndustrySheet: MutableState<Boolean>,
    private val industryLabel: String,
    private val subCategory: MutableState<CategoryDto?>,
    private val parentCategory: MutableState<CategoryTreeDto?>,
    private val showCategorySheet: MutableState<Boolean>,
    private val categoryLabel: String,
    private val coroutineScope: CoroutineScope,
    private val sellersLoading: MutableState<Boolean>,
    private val commerce: CommerceRepository,
    private val sellerMode: MutableState<String?>,
    private val countryCode: MutableState<String>,
    private val query: MutableState<String>,
    private val error: MutableState<String?>,
    private val sellersEmptyHint: MutableState<String?>,
    private val sellers: MutableState<List<BusinessDto>>,
    private val isRefreshing: MutableState<Boolean>,
    private val sort: MutableState<String>,
    private val sortMenuOpen: MutableState<Boolean>,
    private val filterInStockOnly: MutableState<Boolean>,
    private val filterPriceMin: MutableState<String>,
    private val filterPriceMax: MutableState<String>,
    private val filterSellerType: MutableState<String?>,
    private val showFilterSheet: MutableState<Boolean>,
) {
    // Call this inside a lazy list builder. The order of the item calls is the order in which the
    // chips appear on screen.
    operator fun invoke(scope: LazyListScope) = with(scope) {
        item {
            MarketAudienceChip(
                audience = marketAudience,
                colors = chipColors,
                marketScope = marketScope,
                marketView = marketView,
                city = city,
                showLocationSheet = showLocationSheet,
            )
        }
        item {
            IndustryChip(
                colors = chipColors,
                marketScope = marketScope,
                showIndustrySheet = showIndustrySheet,
                industryLabel = industryLabel,
            )
        }
        item {
            CategoryChip(
                colors = chipColors,
                marketScope = marketScope,
                subCategory = subCategory,
                parentCategory = parentCategory,
                showCategorySheet = showCategorySheet,
                categoryLabel = categoryLabel,
            )
        }
        item {
            // The error and isRefreshing states are passed on under the names listingError and
            // sellersRefreshing.
            MarketViewChip(
                colors = chipColors,
                marketView = marketView,
                marketAudience = marketAudience,
                coroutineScope = coroutineScope,
                sellersLoading = sellersLoading,
                subCategory = subCategory,
                parentCategory = parentCategory,
                marketScope = marketScope,
                city = city,
                commerce = commerce,
                sellerMode = sellerMode,
                countryCode = countryCode,
                query = query,
                listingError = error,
                sellersEmptyHint = sellersEmptyHint,
                sellers = sellers,
                sellersRefreshing = isRefreshing,
            )
        }
        item {
            Box {
                // Any value not matched here, including "newest", falls back to the "Newest"
                // label. For example, "price_asc" shows "Price · Low".
                val sortLabel = when (sort.value) {
                    "price_asc" -> "Price · Low"
                    "price_desc" -> "Price · High"
                    "popular" -> "Popular"
                    else -> "Newest"
                }
                // This chip is always drawn selected. Tapping it only opens the menu, and the
                // actual choice is made in SortOptionsMenu.
                FilterChip(
                    selected = true,
                    onClick = { sortMenuOpen.value = true },
                    label = { Text(sortLabel, fontWeight = FontWeight.SemiBold) },
                    leadingIcon = { Icon(Icons.AutoMirrored.Filled.Sort, contentDescription = null) },
                    trailingIcon = { Icon(Icons.Default.ArrowDropDown, contentDescription = null) },
                    colors = chipColors,
                )
                // The menu shares a Box with the chip so the dropdown is anchored to the chip's
                // position.
                SortOptionsMenu(sort = sort, open = sortMenuOpen)
            }
        }
        item {
            // The chip is selected when any filter differs from its default: in-stock on, a
            // non-blank minimum or maximum price, or a seller type. Whitespace-only price text
            // such as "  " counts as empty.
            FilterChip(
                selected = filterInStockOnly.value || filterPriceMin.value.isNotBlank() || filterPriceMax.value.isNotBlank() || filterSellerType.value != null,
                onClick = { showFilterSheet.value = true },
                label = {
                    Text("Filters", fontWeight = FontWeight.SemiBold)
                },
                colors = chipColors,
            )
        }
    }

    // The keys in this menu must match the when in the chip label. A key added here without a
    // matching branch would show as "Newest" on the chip.
    @Composable
    private fun SortOptionsMenu(
        sort: MutableState<String>,
        open: MutableState<Boolean>,
    ) {
        DropdownMenu(
            expanded = open.value,
            onDismissRequest = { open.value = false },
        ) {
            // Choosing an item writes its key and then closes the menu. Dismissing the menu only
            // closes it and leaves sort unchanged.
            listOf(
                "newest" to "Newest",
                "price_asc" to "Price: low to high",
                "price_desc" to "Price: high to low",
                "popular" to "Most popular",
            ).forEach { (value, label) ->
                DropdownMenuItem(
                    text = { Text(label) },
                    onClick = {
                        sort.value = value
                        open.value = false
                    },
                )
            }
        }
    }
}
