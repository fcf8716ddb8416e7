/*
 * Adapts an item-level content type function to index lookups into a fixed list.
 */
package com.qualeno.messenger.ui.home

private class ContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
