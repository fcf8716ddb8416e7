/*
 * Fills a lazy row with a leading collection filter chip, followed by one item per collection
 * name, all sharing the collectionFilter state.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambdaInstance

private class CollectionFilterRowContent(
    private val catalogueCollections: List<String>,
    private val collectionFilter: MutableState<String?>,
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyRow: LazyListScope) {
        lazyRow.item(
            content = composableLambdaInstance(
                -424707804, true,
                CollectionFilterChip(collectionFilter),
            ),
        )
        val list = catalogueCollections
        val keyFunction: ((String) -> Any)? = CollectionKeyFunction
        val state = collectionFilter
        val contentTypeFunction: ((String) -> Any?)? = CollectionContentTypeFunction
        // Each item's key and content type come from the collection functions, which the mappers
        // apply by index into the list. The key mapper is built only when a key function is
        // present.
        lazyRow.items(
            list.size,
            if (keyFunction != null) CollectionKeyMapper(keyFunction, list) else null,
            CollectionContentTypeMapper(contentTypeFunction, list),
            composableLambdaInstance(
                -632812321, true,
                CollectionItemContent(list, state),
            ),
        )
    }
}
