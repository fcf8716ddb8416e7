/*
 * Shows the filter chips as one horizontally scrolling row inside an enclosing lazy list, 8 dp
 * apart, with FilterChipsRowScope placing the chips over the four shared filter state holders.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

internal class FilterChipsRow(
    private val filterGender: MutableState<String>,
    private val filterSameCity: MutableState<Boolean>,
    private val filterLookingFor: MutableState<String>,
    private val filterPurpose: MutableState<String>,
) : @Composable (LazyItemScope.() -> Unit) {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            content = remember {
                FilterChipsRowScope(
                    filterGender,
                    filterSameCity,
                    filterLookingFor,
                    filterPurpose,
                )
            },
        )
    }
}
