/*
 * Adds a category chip to a lazy list, then one filter chip for each letter that treeLetters
 * derives from the category tree. A letter chip is shown as selected when letterFilter equals that
 * letter. The caller owns the three MutableState values, and this class writes to letterFilter and
 * showCategorySheet.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.SelectableChipColors
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp
import com.qualeno.messenger.data.api.CategoryTreeDto

internal class LetterChipsRowContent(
    private val chipColors: SelectableChipColors,
    private val letterFilter: MutableState<String?>,
    private val showCategorySheet: MutableState<Boolean>,
    private val tree: MutableState<List<CategoryTreeDto>>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyListScope: LazyListScope) {
        // The category chip is added before the letter chips, so it always comes first.
        lazyListScope.item { MarketCategoryChipItem(chipColors, letterFilter, showCategorySheet)(this) }
        val letters = treeLetters(tree)
        lazyListScope.items(
            letters.size,
            key = { idx -> "az_${letters[idx]}" },
            contentType = { null },
        ) { idx ->
            val L = letters[idx]
            // Tapping a letter that is already selected keeps it selected and opens the category
            // sheet again, because onClick only sets the filter and never clears it.
            FilterChip(
                selected = letterFilter.value == L,
                onClick = {
                    letterFilter.value = L
                    showCategorySheet.value = true
                },
                label = { Text(L, fontSize = 12.sp) },
                colors = chipColors,
            )
        }
    }
}
