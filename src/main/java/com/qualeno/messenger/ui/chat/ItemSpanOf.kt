/*
 * Adapts a per-option span function to the grid's index-based span callback by looking up items[i]
 * and passing the scope through unchanged; an index outside items fails in the list access.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.qualeno.messenger.data.WallpaperOption

class ItemSpanOf(
    private val span: (LazyGridItemSpanScope, WallpaperOption) -> GridItemSpan,
    private val items: List<WallpaperOption>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, i: Int) = span(scope, items[i])
}
