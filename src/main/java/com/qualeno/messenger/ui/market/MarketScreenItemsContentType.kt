/*
 * Turns a list index into its item's content type by applying contentType to items[i]; an
 * out-of-range index throws.
 */
package com.qualeno.messenger.ui.market

class MarketScreenItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
