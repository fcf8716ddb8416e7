/*
 * Renders the live tab's category chips as one horizontally scrolling row with one FilterChip per
 * entry in TvCatalog.topChips, spaced 6 dp apart. The chosen category lives in the shared
 * chipDelegate state. Each chip reads that state to decide whether it is selected, and its click
 * action is built from its own category and the same state.
 */
package com.qualeno.messenger.ui.tvbox

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import com.qualeno.messenger.ui.theme.GlColors

internal class TvLiveTabChipsItem(
    private val chipDelegate: MutableState<TvCategory?>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        run {
            // The scroll state is remembered, so the row keeps its scroll position across
            // recompositions.
            val modifier =
                Modifier.horizontalScroll(state = rememberScrollState())
            val horizontalArrangement =
                Arrangement.spacedBy(space = Dp(value = 6.0f))
            val chipDelegate = chipDelegate
            Row(modifier = modifier, horizontalArrangement = horizontalArrangement, verticalAlignment = Alignment.Top) {
            for (category in TvCatalog.topChips) {
                // Uses identity: a chip is selected only when the stored category is the same
                // instance, not just an equal one, and a null selection marks no chip.
                val selected = selectedChipCategory(chipDelegate) === category
                // Remembered per category, so each chip keeps one click object across
                // recompositions.
                val onChipClick = remember(category) { TvCategoryChipClick(category, chipDelegate) }
                // Unselected chips get a white container at 8% alpha and the selected chip gets
                // the hub accent; the label is white in both states.
                FilterChip(
                    selected,
                    onChipClick,
                    { TvCategoryChipLabel(category).invoke() },
                    colors = FilterChipDefaults.filterChipColors(
                        containerColor = Color.White.copy(alpha = 0.08f),
                        labelColor = Color.White,
                        selectedContainerColor = GlColors.HubAccent,
                        selectedLabelColor = Color.White,
                    ),
                )
            }
            }
        }
    }
}
