/*
 * Adapts a per-item content-type function into an index-based lookup over a list.
 */
package com.qualeno.messenger.ui.tools

class ItemContentTypeFunction(private val contentType: Function1<Any?, Any?>, private val items: List<*>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
