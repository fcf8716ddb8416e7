/*
 * Draws one Category filter chip in a lazy list item, reading and writing two states owned by the
 * caller.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.SelectableChipColors
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

internal class MarketCategoryChipItem(
    private val chipColors: SelectableChipColors,
    private val letterFilter: MutableState<String?>,
    private val showCategorySheet: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The chip is selected only while no letter filter is set and the category sheet is
        // closed. For example, letterFilter "A" or an open sheet each leaves it unselected.
        val selected = letterFilter.value == null && !showCategorySheet.value
        // Clicking clears the letter filter before opening the sheet. Once showCategorySheet turns
        // false again with no letter set, the chip reads as selected.
        FilterChip(
            selected = selected,
            onClick = {
                letterFilter.value = null
                showCategorySheet.value = true
            },
            label = {
                Text("Category", fontWeight = FontWeight.SemiBold)
            },
            colors = chipColors,
        )
    }
}
