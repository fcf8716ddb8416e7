/*
 * Turns a per-item content-type function into an index-based lookup that reads the item at that
 * position.
 */
package com.qualeno.messenger.ui.services

private class ItemContentTypeMapper(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(
        index: Int,
    ): Any? {
        return contentType(items[index])
    }
}
