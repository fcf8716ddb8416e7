/*
 * Puts the filtered broadcast lists into a LazyListScope as one keyed row per list, then adds a
 * single footer item after them. The row keys, content types and row content are all built from
 * the same list.
 */
package com.qualeno.messenger.ui.broadcast

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.api.BroadcastListDto

internal class BroadcastListsContent(
    private val filteredLists: List<BroadcastListDto>,
    private val detailUuid:    MutableState<String?>,
) : Function1<LazyListScope, Unit> {

    override fun invoke(scope: LazyListScope) {
        val list = filteredLists
        // Each element is cast to BroadcastListDto and wrapped in BroadcastListRowKey to form its
        // key.
        val keyOf: (Any?) -> Any = { BroadcastListRowKey(it as BroadcastListDto) }
        val typeOf = BroadcastListsDefaultContentType
        scope.items(
            count = list.size,
            key = BroadcastListsItemKey(keyOf, list),
            contentType = BroadcastListsItemContentType(typeOf, list),
            itemContent = { BroadcastListItemContent(list, detailUuid).invoke(this, it) },
        )
        // This footer is added after the rows, so it always comes last, even when the list is
        // empty.
        scope.item { ListFooterNote() }
    }
}
