package com.qualeno.messenger.ui.market

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// One chip per letter; clicking the selected letter again clears the filter.
class MarketScreenLetterItem(
    private val items: List<Any?>,
    private val letterFilterState: MutableState<String?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(lazyItemScope: LazyItemScope, num: Int) {
        // Every entry in items must be a String. Any other value makes this cast throw.
        val letter = items[num] as String
        val selected = letterFilterState.value == letter
        // onClick reads letterFilterState again when clicked rather than reusing selected. A
        // matching letter passes null, so a second click clears it.
        FilterChip(
            selected = selected,
            onClick = { letterFilterState.value = if (letterFilterState.value == letter) null else letter },
            label = { Text(letter) },
        )
    }
}
