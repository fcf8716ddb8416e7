/*
 * Span function that stretches the quick-tool row across every cell of its grid line, using
 * maxLineSpan.
 */
package com.qualeno.messenger.ui.education

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal object ToolRowFullLineSpan : (LazyGridItemSpanScope) -> GridItemSpan {
    override fun invoke(item: LazyGridItemSpanScope): GridItemSpan = GridItemSpan(item.maxLineSpan)
}
