/*
 * Returns the market screen to its default state. It clears the parent category, sub-category and
 * letter filter, sets the view back to "picks" and closes the category sheet. Unlike the select
 * actions it starts no loading and only writes the shared states that the caller owns.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.CategoryDto
import com.qualeno.messenger.data.api.CategoryTreeDto

internal class ResetMarketFiltersAction(
    private val parentCategory: MutableState<CategoryTreeDto?>,
    private val subCategory: MutableState<CategoryDto?>,
    private val letterFilter: MutableState<String?>,
    private val marketView: MutableState<String>,
    private val showCategorySheet: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        writeParentCategory(parentCategory, null)
        writeSubCategory(subCategory, null)
        writeLetterFilter(letterFilter, null)
        writeMarketView(marketView, "picks")
        writeShowCategorySheet(showCategorySheet, false)
    }
}

/**
 * File-private, like the matching helpers in the select actions, so the repeated names do not
 * clash.
 */
private fun writeParentCategory(parentCategory: MutableState<CategoryTreeDto?>, value: CategoryTreeDto?) { parentCategory.value = value }

private fun writeSubCategory(subCategory: MutableState<CategoryDto?>, value: CategoryDto?) { subCategory.value = value }

private fun writeLetterFilter(letterFilter: MutableState<String?>, value: String?) { letterFilter.value = value }

private fun writeMarketView(marketView: MutableState<String>, value: String) { marketView.value = value }

private fun writeShowCategorySheet(showCategorySheet: MutableState<Boolean>, value: Boolean) { showCategorySheet.value = value }
