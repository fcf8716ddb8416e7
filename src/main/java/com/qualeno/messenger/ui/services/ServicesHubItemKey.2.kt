package com.qualeno.messenger.ui.services

import kotlin.jvm.internal.Lambda

/**
 * Maps a grid index to the key of the item at that index. i must be within the bounds of items.
 */
public class ServicesHubItemKey(private val key: Function1<Any?, Any?>, private val items: List<Any?>) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(i: Int): Any? = key.invoke(items[i])
}
