package com.qualeno.messenger.ui.services

/** Key for the i-th item of [items]. */
class ItemKeyAt(private val key: (Any?) -> Any, private val items: List<*>) : (Int) -> Any {
    /**
     * i must be a valid index into items, or this throws. key must return a non-null value.
     */
    override fun invoke(i: Int): Any = key(items[i])
}
