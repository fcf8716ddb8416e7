package com.qualeno.messenger.ui.market

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

// Spans both columns of the two-column grid.
private object FullRowGridSpan : (LazyGridItemSpanScope) -> GridItemSpan {
    /**
     * The 2 is fixed rather than read from the scope, so it must match the grid's column count.
     */
    override fun invoke(scope: LazyGridItemSpanScope): GridItemSpan = GridItemSpan(2)
}
