/*
 * Maps an index to the key of the item there; an out-of-range index throws.
 */
package com.qualeno.messenger.ui.account

class ItemKeyLambda(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
