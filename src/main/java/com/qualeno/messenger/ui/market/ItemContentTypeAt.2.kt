package com.qualeno.messenger.ui.market

class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {

    /**
     * The index must be within `items`, or the list lookup throws.
     */
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
