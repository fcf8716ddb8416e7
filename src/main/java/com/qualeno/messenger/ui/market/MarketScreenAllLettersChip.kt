/*
 * Lazy-list item that renders one filter chip tied to the shared nullable letter state. It derives
 * its selection from the value marketScreenLambda164 returns for that state. On click, it hands
 * the state and null to marketScreenLambda165.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// Chip that clears the letter filter; selected while no letter is chosen.
private class MarketScreenAllLettersChip(
    private val letterFilterState: MutableState<String?>,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(lazyItemScope: LazyItemScope) {
        // Selected is true only when the value returned for the state is null, so any chosen
        // letter deselects this chip.
        val selected = marketScreenLambda164(letterFilterState) == null
        // The label comes from a shared composable singleton, so no new label lambda is built on
        // each recomposition.
        FilterChip(
            selected = selected,
            onClick = { marketScreenLambda165(letterFilterState, null) },
            label = ComposableSingletonsMarketScreensKt.lambda_4,
        )
    }
}
