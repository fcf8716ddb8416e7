/*
 * Turns a per-item key function into a lookup by index over the given item list.
 */
package com.qualeno.messenger.ui.market

class ItemKeyAt(

    private val key: (Any) -> Any,

    private val items: List<Any>,

) : (Int) -> Any {

    override fun invoke(i: Int): Any = key(items[i])

}
