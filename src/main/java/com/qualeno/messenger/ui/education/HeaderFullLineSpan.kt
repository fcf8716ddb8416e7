/*
 * Span function that makes a grid item fill its whole line by taking maxLineSpan cells, whatever
 * the column count.
 */
package com.qualeno.messenger.ui.education

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal object HeaderFullLineSpan : (LazyGridItemSpanScope) -> GridItemSpan {
    override fun invoke(item: LazyGridItemSpanScope): GridItemSpan = GridItemSpan(item.maxLineSpan)
}
