/*
 * Turns a per-item key function into an index-based key lookup over items.
 */
package com.qualeno.messenger.ui.tvbox

@Suppress("MagicNumber")
private class ItemKeyAt(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
