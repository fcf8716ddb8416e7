/*
 * Turns an item-based content-type function into an index-based one through items[i]; an
 * out-of-range index throws.
 */
package com.qualeno.messenger.ui.services

import kotlin.jvm.internal.Lambda

public class ServicesHubItemContentType(private val contentType: Function1<Any?, Any?>, private val items: List<Any?>) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(i: Int): Any? = contentType.invoke(items[i])
}
