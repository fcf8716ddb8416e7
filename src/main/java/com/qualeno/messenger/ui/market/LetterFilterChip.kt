/*
 * Renders the "All" chip at the head of the letter row. It shows as selected whenever no letter
 * filter is set, and clicking it clears the filter.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class LetterFilterChip(
    private val letterFilter: MutableState<String?>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // A null filter means no letter is chosen, so "All" is highlighted in exactly that case.
        val all = getLetterFilter(letterFilter) == null
        FilterChip(
            selected = all,
            onClick = { setLetterFilter(letterFilter, null) },
            label = { filterChipLabel() },
        )
    }
}

private fun getLetterFilter(letterFilter: MutableState<String?>): String? = letterFilter.value

private fun setLetterFilter(letterFilter: MutableState<String?>, value: String?) { letterFilter.value = value }

@Composable
private fun filterChipLabel() {
    Text("All")
}
