/*
 * Turns a per-item key function into an index-based one by reading the item at that position.
 */
package com.qualeno.messenger.ui.services

private class ItemKeyMapper(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(
        index: Int,
    ): Any? {
        return key(items[index])
    }
}
