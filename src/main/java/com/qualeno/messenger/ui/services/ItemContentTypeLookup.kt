/*
 * Turns a per-item contentType function into an index lookup over items.
 */
package com.qualeno.messenger.ui.services

private class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
