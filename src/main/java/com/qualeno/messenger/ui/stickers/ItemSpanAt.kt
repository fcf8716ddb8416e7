package com.qualeno.messenger.ui.stickers

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/** Looks up the grid span of the item at an index. */
internal class ItemSpanAt<T>(
    private val span: (LazyGridItemSpanScope, T) -> GridItemSpan,
    private val items: List<T>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * Reads the list given at construction, so idx must fall within it; an out-of-range index
     * throws.
     */
    override fun invoke(scope: LazyGridItemSpanScope, idx: Int): GridItemSpan =
        span(scope, items[idx])
}
