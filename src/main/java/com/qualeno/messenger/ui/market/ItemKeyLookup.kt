/*
 * Turns a per-category key function into the index-based key that LazyListScope.items asks for, by
 * reading items at the given index.
 */
package com.qualeno.messenger.ui.market

import com.qualeno.messenger.data.api.CategoryTreeDto

internal class ItemKeyLookup(
    private val key: (CategoryTreeDto) -> Any,
    private val items: List<CategoryTreeDto>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
