/*
 * Renders one lazy-list chip for the category filter: its selected look is read from the caller's
 * market-scope, subcategory and parent-category states, and a tap sets the shared sheet flag to
 * true so the category sheet can be shown. The class holds no state of its own, so every value it
 * shows or changes belongs to the caller.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.SelectableChipColors
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

import com.qualeno.messenger.data.api.CategoryDto
import com.qualeno.messenger.data.api.CategoryTreeDto

/** Category chip that opens the category sheet. In the "industry" scope it is
 * selected when a subcategory is chosen, otherwise when either a parent
 * category or a subcategory is chosen. */
private class CategoryChipItem(
    val chipColors: SelectableChipColors,
    val marketScope: MutableState<String>,
    val subCategory: MutableState<CategoryDto?>,
    val parentCategory: MutableState<CategoryTreeDto?>,
    val showCategorySheet: MutableState<Boolean>,
    val categoryLabel: String,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // Example: with scope "industry", a chosen parent and no subcategory leaves the chip
        // unselected, while in any other scope the same choice selects it.
        val flag = if (marketScope.getMarketScope() == "industry") {
            subCategory.getSubCategory() != null
        } else {
            parentCategory.getParentCategory() != null || subCategory.getSubCategory() != null
        }
        // The label is kept to one line with an ellipsis, so a long category name cannot grow the
        // chip row.
        FilterChip(
            selected = flag,
            onClick = { showCategorySheet.setShowCategorySheet(true) },
            label = {
                Text(
                    text = categoryLabel,
                    fontSize = 12.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            },
            leadingIcon = ComposableSingletonsMarketScreens.INSTANCE.lambda17,
            colors = chipColors,
        )
    }
}
