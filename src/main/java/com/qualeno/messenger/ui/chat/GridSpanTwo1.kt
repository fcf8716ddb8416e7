/*
 * Span lambda for a lazy grid where every item spans two cells and the scope is never read.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal object GridSpanTwo1 : (LazyGridItemSpanScope) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope) = GridItemSpan(2)
}
