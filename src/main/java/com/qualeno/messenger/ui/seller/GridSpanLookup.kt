/*
 * Adapts a span function that also needs the item into the (scope, index) form a lazy grid calls
 * with, looking the item up in items.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private class GridSpanLookup(private val span: Function3<LazyGridItemSpanScope, Int, String, GridItemSpan>, private val items: List<String>) :
    Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    /**
     * With items [a, b], index 1 calls span with b; an index outside items throws.
     */
    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int,
    ): GridItemSpan = span(scope, index, items[index])
}
