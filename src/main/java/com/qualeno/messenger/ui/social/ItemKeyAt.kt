/*
 * Adapts a per-item key function into a per-index lookup over items.
 */
package com.qualeno.messenger.ui.social

private class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
