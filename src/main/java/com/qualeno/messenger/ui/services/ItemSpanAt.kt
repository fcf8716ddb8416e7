/*
 * Turns an item span function into an index-based one for lazy grids, passing the span scope
 * through with items[i].
 */
package com.qualeno.messenger.ui.services

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class ItemSpanAt(
    private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
    private val items: List<Any?>,
) :
    (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(spanScope: LazyGridItemSpanScope, i: Int) = span(spanScope, items[i])
}
