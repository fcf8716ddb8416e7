/*
 * Maps a list index to a content type by looking up the item at that index in items and passing it
 * to contentType.
 */
package com.qualeno.messenger.ui.features

import com.qualeno.messenger.data.api.StarredItemDto

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

class StarredItemsContentTypeLambda(
    private val contentType: Function1<StarredItemDto, Any?>,
    private val items: List<StarredItemDto>,
) : Lambda<Any?>(1),
    Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items.get(index))
}
