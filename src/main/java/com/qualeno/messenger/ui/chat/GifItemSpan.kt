/*
 * Adapts an item-based span function into the index-based span lambda that a lazy grid expects,
 * resolving each index through items.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.qualeno.messenger.data.api.GifResultDto

private class GifItemSpan(
    private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
    private val items: List<GifResultDto>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * The index must lie within items, because the list is indexed directly.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = span(scope, items[index])
}
