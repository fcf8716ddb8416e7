/*
 * Adapts a per-item key function into a lookup by index over items.
 */
package com.qualeno.messenger.ui.call

private class ItemKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
