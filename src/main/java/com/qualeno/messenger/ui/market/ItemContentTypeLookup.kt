/*
 * Adapts a per-category content-type function to the index-based form that LazyListScope.items
 * takes, by looking the index up in items.
 */
package com.qualeno.messenger.ui.market

import com.qualeno.messenger.data.api.CategoryTreeDto

internal class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<CategoryTreeDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
