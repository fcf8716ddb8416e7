/*
 * Renders one letter chip in a lazy list and shows it selected when the shared letter filter
 * equals that letter.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class MarketLetterItem(
    private val items: List<String>,
    private val letterFilter: MutableState<String?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index comes from the lazy list and must lie within items.
        val letter = items[index]
        val currentLetter = readLetterFilter(letterFilter)
        // A null filter matches no letter, so no chip is selected.
        val selected = currentLetter == letter
        // Keyed on the letter, so the click handler is rebuilt only when this slot shows a
        // different letter.
        val onClick = remember(letter) { LetterChipToggle(letter, letterFilter) }
        FilterChip(
            selected = selected,
            onClick = onClick,
            label = LetterChipLabel(letter),
        )
    }
}

private fun readLetterFilter(letterFilter: MutableState<String?>): String? = letterFilter.value
