/*
 * Builds the per-index content lambda for the category chips in MarketTreeRow. Each index looks up
 * its category in items, marks the chip selected when it is the current parent and no sub-category
 * is chosen, and sends clicks to CategoryChipClick.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import com.qualeno.messenger.data.api.CategoryDto
import com.qualeno.messenger.data.api.CategoryTreeDto

internal fun CategoryChipItem(
    items: List<CategoryTreeDto>,
    parentCategory: MutableState<CategoryTreeDto?>,
    subCategory: MutableState<CategoryDto?>,
    marketView: MutableState<String>,
): @Composable (LazyItemScope.(Int) -> Unit) {
    return {
        // it is the index that LazyListScope.items passes, and it stays below the count given
        // there, which is items.size in MarketTreeRow.
        val cat = items[it]
        FilterChip(
            selected = parentCategory.value?.id == cat.id && subCategory.value == null,
            onClick = { CategoryChipClick(cat, parentCategory, subCategory, marketView) },
            label = { CategoryChipLabel(cat) },
            colors = FilterChipDefaults.filterChipColors(
                selectedContainerColor = MarketTeal,
                selectedLabelColor = Color.White,
            ),
        )
    }
}
