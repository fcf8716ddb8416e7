package com.qualeno.messenger.ui.market

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class LetterFilterChip(
    private val letterFilter: MutableState<String?>,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // The "all" chip is selected exactly when no letter filter is set. Tapping it clears the
        // filter.
        val all = getLetterFilter(letterFilter) == null
        FilterChip(
            selected = all,
            onClick = { setLetterFilter(letterFilter, null) },
            label = { filterChipLabel() },
        )
    }
}
