package com.qualeno.messenger.ui.services

/** Content-type for the i-th item of [items]. */
class ItemContentTypeAt(private val contentType: (Any?) -> Any?, private val items: List<*>) : (Int) -> Any? {
    /**
     * i must be a valid index into items. A null result means the item has no content type.
     */
    override fun invoke(i: Int): Any? = contentType(items[i])
}
