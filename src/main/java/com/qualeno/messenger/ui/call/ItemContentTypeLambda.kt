/*
 * Adapts a per-item content-type function into a lookup by index over items.
 */
package com.qualeno.messenger.ui.call

private class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
