/*
 * Adapts an item-based span function to the grid's index-based form.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class Items13Span(private val span: Function2<LazyGridItemSpanScope, Any?, GridItemSpan>, private val
        items: List<Any?>) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    /**
     * The grid's scope is passed through untouched, and only the index is swapped for
     * items[index].
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return span.invoke(scope, items[index])
    }
}
