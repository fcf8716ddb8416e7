/*
 * Hands a key function the index and the item at it; out-of-range indexes throw.
 */
package com.qualeno.messenger.ui.seller

private class ItemKeyLookup(private val key: Function2<Int, String, Any>, private val items: List<String>) :
    Function1<Int, Any?> {
    override fun invoke(it: Int): Any = key(it, items[it])
}
