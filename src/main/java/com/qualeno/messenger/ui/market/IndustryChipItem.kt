/*
 * Builds the industry filter chip for a lazy list, with selection taken from the shared
 * market-scope string. The tap is handed to ShowIndustrySheetClick and the label to IndustryLabel,
 * both built from the caller's values.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.SelectableChipColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Chip that opens the industry picker; selected while the market scope is
 * "industry".
 */
private class IndustryChipItem(
    val chipColors: SelectableChipColors,
    val marketScope: MutableState<String>,
    val showIndustrySheet: MutableState<Boolean>,
    val industryLabel: String,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // The chip is selected only for the exact string "industry", and any other scope leaves it
        // unselected.
        val flag = marketScope.getMarketScope() == "industry"
        FilterChip(
            selected = flag,
            onClick = ShowIndustrySheetClick(showIndustrySheet),
            label = IndustryLabel(industryLabel),
            colors = chipColors,
        )
    }
}

private fun MutableState<String>.getMarketScope(): String = value
