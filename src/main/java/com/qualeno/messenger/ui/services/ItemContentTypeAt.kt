/*
 * Turns an item content-type function into an index lookup over items.
 */
package com.qualeno.messenger.ui.services

class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) :
    (Int) -> Any? {
    override fun invoke(i: Int) = contentType(items[i])
}
