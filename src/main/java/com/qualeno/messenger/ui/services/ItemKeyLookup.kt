/*
 * Turns a per-item key function into an index lookup over items.
 */
package com.qualeno.messenger.ui.services

private class ItemKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
