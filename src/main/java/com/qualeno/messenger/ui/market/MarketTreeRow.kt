/*
 * Assembles the market category chip row: an "All categories" chip, chips for the first categories
 * of tree, and a "More…" chip that sets showCategorySheet. All the category chips share the same
 * selection states.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.CategoryDto
import com.qualeno.messenger.data.api.CategoryTreeDto

internal fun MarketTreeRow(
    parentCategory: MutableState<CategoryTreeDto?>,
    subCategory: MutableState<CategoryDto?>,
    marketView: MutableState<String>,
    tree: MutableState<List<CategoryTreeDto>>,
    showCategorySheet: MutableState<Boolean>,
): LazyListScope.() -> Unit {
    return {
        item { AllCategoryChipItem(parentCategory, subCategory, marketView) }
        // At most 24 category chips are shown. A 30-entry tree gives 26 row items in all, and an
        // empty tree gives just the All and More chips.
        val items = tree.value.take(24)
        items(
            count = items.size,
            key = ItemKeyLookup(CategoryTreeKey::invoke, items)::invoke,
            contentType = ItemContentTypeLookup(NoContentType::invoke, items)::invoke,
            itemContent = CategoryChipItem(items, parentCategory, subCategory, marketView),
        )
        item { ShowCategorySheetChip(showCategorySheet) }
    }
}
