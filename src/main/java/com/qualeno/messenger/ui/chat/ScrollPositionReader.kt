/*
 * Reads the list's first visible item index and whether a scroll is running, and returns them
 * together as one pair.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.lazy.LazyListState

private class ScrollPositionReader(
    private val listState: LazyListState,
) : () -> Pair<Int, Boolean> {
    override fun invoke(): Pair<Int, Boolean> =
        listState.firstVisibleItemIndex to listState.isScrollInProgress
}
