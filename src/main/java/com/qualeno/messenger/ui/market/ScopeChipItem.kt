/*
 * Draws the near-me filter chip in a lazy list. It shows as selected while the market scope equals
 * near_me. A click goes to a NearMeChipClick that shares the same scope, view, city and
 * location-sheet states, so the chip's own write makes it re-read as selected.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.SelectableChipColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

 class ScopeChipItem(

    private val marketAudience: String,

    private val chipColors: SelectableChipColors,

    private val marketScope: MutableState<String>,

    private val marketView: MutableState<String>,

    private val city: MutableState<String>,

    private val showLocationSheet: MutableState<Boolean>,

) : @Composable LazyItemScope.() -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope) {

        val selected = readMarketScope(marketScope) == "near_me"

        // The handler is remembered with marketAudience as its only key. A new audience builds a
        // new handler, but new state objects passed alone do not.
        val onClick = remember(marketAudience) { NearMeChipClick(marketAudience, marketScope, marketView, city, showLocationSheet) }

        FilterChip(

            selected = selected,

            onClick = onClick,

            label = ComposableSingletonsMarketScreensKt.lambda16,

            colors = chipColors,

        )

    }

}
