package com.qualeno.messenger.ui.tools

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.qualeno.messenger.data.LockFolderItem

/** Maps a vault grid index to the span of the item at that position. */
class VaultGridItemSpan(
    private val span: Function2<LazyGridItemSpanScope, LockFolderItem, GridItemSpan>,
    private val items: List<LockFolderItem>,
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int,
    ): GridItemSpan {
        // The scope is passed through so span can read maxLineSpan; the index must lie within
        // items, or the lookup throws.
        return span(scope, items[index])
    }
}
