/*
 * Turns an item index into a list key by passing the item at that index to key, whose result must
 * be non-null.
 */
package com.qualeno.messenger.ui.features

import com.qualeno.messenger.data.api.StarredItemDto

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

class StarredItemsKeyLambda(
    private val key: Function1<StarredItemDto, Any>,
    private val items: List<StarredItemDto>,
) : Lambda<Any>(1),
    Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items.get(index))
}
