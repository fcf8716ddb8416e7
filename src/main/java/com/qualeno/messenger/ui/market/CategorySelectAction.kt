/*
 * Handles the pick of a top-level category from the category sheet. On invoke it stores the
 * category as the parent selection, clears any sub-category and closes the sheet. It then passes
 * every piece of market state it holds on to showSellersForCategory. The class only carries state
 * holders: the MutableState objects belong to the caller and are written in place, so each change
 * shows up wherever else they are read.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.BusinessDto
import com.qualeno.messenger.data.api.CategoryDto
import com.qualeno.messenger.data.api.CategoryTreeDto
import kotlinx.coroutines.CoroutineScope

/**
 * Implements a plain no-argument function type, so an instance can be passed directly as a click
 * handler.
 */
internal class CategorySelectAction(
    private val cat: CategoryTreeDto,
    private val parentCategory: MutableState<CategoryTreeDto?>,
    private val subCategory: MutableState<CategoryDto?>,
    private val showCategorySheet: MutableState<Boolean>,
    private val marketView: MutableState<String>,
    private val coroutineScope: CoroutineScope,
    private val sellersLoading: MutableState<Boolean>,
    private val marketScope: MutableState<String>,
    private val city: MutableState<String>,
    private val commerce: CommerceRepository,
    private val marketAudience: String,
    private val sellerMode: MutableState<String>,
    private val countryCode: MutableState<String>,
    private val query: MutableState<String>,
    private val error: MutableState<String>,
    private val sellersEmptyHint: MutableState<String>,
    private val sellers: MutableState<List<BusinessDto>>,
    private val isRefreshing: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        writeParentCategory(parentCategory, cat)
        // Clearing the sub-category keeps a sub-category left from an earlier pick from staying
        // attached to the new parent.
        writeSubCategory(subCategory, null)
        writeShowCategorySheet(showCategorySheet, false)
        // Runs after the three writes, so the states it receives already hold the new selection
        // and the closed sheet.
        showSellersForCategory(
            marketView = marketView,
            coroutineScope = coroutineScope,
            sellersLoading = sellersLoading,
            subCategory = subCategory,
            parentCategory = parentCategory,
            marketScope = marketScope,
            city = city,
            commerce = commerce,
            marketAudience = marketAudience,
            sellerMode = sellerMode,
            countryCode = countryCode,
            query = query,
            error = error,
            sellersEmptyHint = sellersEmptyHint,
            sellers = sellers,
            isRefreshing = isRefreshing,
        )
    }
}

/**
 * These helpers are private to this file, so the same-named helpers in other files of the package
 * do not clash.
 */
private fun writeParentCategory(parentCategory: MutableState<CategoryTreeDto?>, value: CategoryTreeDto?) { parentCategory.value = value }

private fun writeSubCategory(subCategory: MutableState<CategoryDto?>, value: CategoryDto?) { subCategory.value = value }

private fun writeShowCategorySheet(showCategorySheet: MutableState<Boolean>, value: Boolean) { showCategorySheet.value = value }
