/*
 * Turns a per-item content-type function into an index-based one through items[index].
 */
package com.qualeno.messenger.ui.tools

internal class ItemContentTypeWrapper<T>(private val contentType: (T) -> Any?, private val items: List<T>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
