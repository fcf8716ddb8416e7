/*
 * Adapts a per-item key function into a lookup by index.
 */
package com.qualeno.messenger.ui.services

private class ItemKeyWrapper(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
