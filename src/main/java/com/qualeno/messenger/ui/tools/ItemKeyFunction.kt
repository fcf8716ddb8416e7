/*
 * Adapts a per-item key function into an index-based lookup over a list.
 */
package com.qualeno.messenger.ui.tools

class ItemKeyFunction(private val key: Function1<Any?, Any>, private val items: List<*>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
