/*
 * Turns a list index into the content type of that item by applying the stored function; the index
 * must be in range.
 */
package com.qualeno.messenger.ui.tvbox

import kotlin.jvm.internal.Lambda

class LiveTabContentTypeAt<T>(
    private val contentType: Function1<T, Any?>,
    private val items: List<T>,
) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(index: Int): Any? =
        contentType.invoke(items[index])
}
