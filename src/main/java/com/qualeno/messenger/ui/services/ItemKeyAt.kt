/*
 * Turns an item key function into an index lookup over items.
 */
package com.qualeno.messenger.ui.services

class ItemKeyAt(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(i: Int) = key(items[i])
}
