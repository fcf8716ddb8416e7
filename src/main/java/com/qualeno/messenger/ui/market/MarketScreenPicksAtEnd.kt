package com.qualeno.messenger.ui.market

import androidx.compose.foundation.lazy.grid.LazyGridState
import kotlin.collections.lastOrNull

internal class MarketScreenPicksAtEnd(
    private val picksGridState: LazyGridState
) : () -> Boolean {
    // True once the last visible item is within four items of the end of the grid.
    override fun invoke(): Boolean {
        val info = picksGridState.layoutInfo
        // If nothing is visible, index 0 is used.
        val lastVisible = info.visibleItemsInfo.lastOrNull()?.index ?: 0
        val total = info.totalItemsCount
        // An empty grid never counts as at the end. Example: with 20 items this turns true from
        // index 16, and with 3 items any index passes.
        return total > 0 && lastVisible >= total - 4
    }
}
