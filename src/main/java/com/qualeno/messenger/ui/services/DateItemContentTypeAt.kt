/*
 * Returns the content type of the item at a given list index.
 */
package com.qualeno.messenger.ui.services

private class DateItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
